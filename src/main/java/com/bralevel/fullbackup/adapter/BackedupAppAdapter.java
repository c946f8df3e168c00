/*
 * Adapter that shows backed-up apps in a RecyclerView, with a popup menu on each row and a
 * multi-select action mode. Selection is kept as a set of list positions: a long press starts the
 * action mode when the context is AppBackupActivity and selects that row, and while the mode is
 * active a tap toggles a row; ending the mode clears the set. Install and delete act on every
 * selected position and find each backup file by the preference folder plus the app name plus
 * ".apk"; uninstall asks the system to remove each selected package. Delete then notifies the
 * listener so the hosting screen reloads its lists.
 */
package com.bralevel.fullbackup.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bralevel.fullbackup.R;
import com.bralevel.fullbackup.activity.AppBackupActivity;
import com.bralevel.fullbackup.dataclasses.InstalledAppDataClass;
import com.bralevel.fullbackup.fregment.BackedupAppFragment;
import com.bralevel.fullbackup.preferences.FullBackupPrefrences;
import com.bralevel.fullbackup.viewholder.AppViewHolder;

import java.io.File;
import java.util.List;

public class BackedupAppAdapter extends RecyclerView.Adapter<AppViewHolder> implements ActionMode.Callback {
    private static final String TAG = "AppBackup" ;
    /**
     * The caller's list is stored as given; the keys in mSelectedItems are positions in it.
     */
    private final List<InstalledAppDataClass> mValues;
    private final BackedupAppFragment.OnFragmentInteractionListener mListener;
    private Context mContext;
    private ActionMode actionMode;
    private FullBackupPrefrences mFullBackupPrefrences;
    /**
     * Only true values are stored, because unselecting deletes the key, so size() is the selected
     * count.
     */
    private SparseBooleanArray mSelectedItems;

    /**
     * Holds the popup opened most recently; each tap on a row's menu button builds a new one.
     */
    private PopupMenu popup;

    public BackedupAppAdapter(Context context, List<InstalledAppDataClass> items,BackedupAppFragment.OnFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mContext = context;
        mSelectedItems = new SparseBooleanArray();
        mFullBackupPrefrences = FullBackupPrefrences.getInstance(mContext);

    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.mAppIcon.setImageDrawable(mValues.get(position).getIcon());
        holder.mAppName.setText(mValues.get(position).getAppName());
        holder.mAppVersion.setText(mValues.get(position).getAppVersion());
        holder.mAppInstallDate.setText(mValues.get(position).getAppInstalledDateTime());
        // The backed-up badge is always hidden in this list, since every row here is a backup.
        holder.mAppBackedup.setVisibility(View.INVISIBLE);
        holder.mAppSize.setText(mValues.get(position).getAppSize());
        // The check overlay follows the selection set on every rebind, so scrolled-away rows show
        // the right state.
        holder.mChecked.setVisibility(mSelectedItems.get(position, false) ? View.VISIBLE : View.INVISIBLE);

        // Copies the row's selection state into its data item each time the row is bound.
        mValues.get(position).setListItemCheked(mSelectedItems.get(position, false));

        holder.mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View anchor) {
                // position is the captured bind-time value, so the listeners act on the row as it
                // was bound.
                popup = new PopupMenu(mContext, anchor);

                popup.getMenuInflater()
                        .inflate(R.menu.popup_menu_backedup, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean result = true;
                        switch (item.getItemId()) {
                            case R.id.install:
                                // The row is added to the selection first because the action runs
                                // on every selected position; with rows 2 and 5 already selected,
                                // choosing Delete from row 7's popup deletes all three files.
                                mSelectedItems.put(position, true);
                                installApp();
                                break;

                            case R.id.delete:
                                mSelectedItems.put(position, true);
                                delete();
                                break;
                            case R.id.uninstall:
                                mSelectedItems.put(position, true);
                                unInstall();
                                break;
                            default:
                                result = false;
                                break;
                        }

                        return result;
                    }
                });
                popup.show();
            }
        });

        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press while the mode is already active changes nothing; taps handle
                // selection then.
                if (actionMode == null) {
                    // Cast context to AppBackupActivity
                    if (mContext instanceof AppBackupActivity) {
                        actionMode = ((AppBackupActivity) mContext).startActionMode(BackedupAppAdapter.this);
                    }
                    toggleSelection(position);
                }
                // Consumed, so the release of this press does not also fire the row's click.
                return true;
            }
        });

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the action mode a tap on the row does nothing.
                if (actionMode != null) {
                    toggleSelection(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return this.mValues.size();
    }

    /**
     * Needs an active action mode, since both branches below use actionMode. With rows {1, 3}
     * selected, toggling 3 leaves {1} and the title shows a count of 1; toggling 1 then empties
     * the set and finishes the mode, whose onDestroyActionMode clears everything.
     */
    public void toggleSelection(int pos) {
        if (mSelectedItems.get(pos, false)) {
            mSelectedItems.delete(pos);
        } else {
            mSelectedItems.put(pos, true);
            Log.v(TAG, "toggleSelection : " + getSelectedItemCount());
        }
        notifyItemChanged(pos);

        if (getSelectedItemCount() > 0) {
            String title = mContext.getString(R.string.selected_count,
                    getSelectedItemCount());
            actionMode.setTitle(title);
        } else {
            actionMode.finish();
        }
    }

    /**
     * A full refresh is used so every visible check overlay is hidden, not just one row.
     */
    public void clearSelections() {
        mSelectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return mSelectedItems.size();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_mode_backedup, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing in the action menu changes after creation, so false reports no update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.install:
                installApp();
                break;
            case R.id.delete:
                delete();
                break;
            case R.id.selectAll:
                selectAll();
                break;

            default:
                // Items not handled here return false so the system may handle them.
                return false;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared first so the next long press starts a new mode.
        actionMode = null;
        clearSelections();
    }

    /**
     * Selects positions 0 to size minus 1; with 4 rows the title reads a count of 4.
     */
    private void selectAll(){
        for (int i = 0; i < mValues.size(); i++) {
            mSelectedItems.put(i, true);
        }

        String title = mContext.getString(R.string.selected_count,
                getSelectedItemCount());
        actionMode.setTitle(title);
        notifyDataSetChanged();
    }

    private void installApp() {
        InstalledAppDataClass mInstalledAppDataClass;
        // keyAt(i) walks the selected positions in ascending order, and one install screen is
        // started per selected app.
        for (int i = 0; i < getSelectedItemCount(); i++) {
            mInstalledAppDataClass = mValues.get(mSelectedItems.keyAt(i));

            // The backup file is found only by the display name, so two apps with the same name
            // map to one file.
            File apk = new File((mFullBackupPrefrences.getAppPath() + File.separator
                    + mInstalledAppDataClass.getAppName() + ".apk"));
            Intent install = new Intent(android.content.Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apk),"application/vnd.android.package-archive");
            // NEW_TASK lets startActivity work when mContext is not an Activity.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(install);
        }
    }

    /**
     * Each backup file is found by the same app-name rule as installApp. The toast tells whether
     * every delete succeeded, and the listener call runs either way.
     */
    private void delete() {
        InstalledAppDataClass mInstalledAppDataClass;
        // Starts true, so with nothing selected the toast reports success.
        boolean deleted = true;

        for (int i = 0; i < getSelectedItemCount(); i++) {
            mInstalledAppDataClass = mValues.get(mSelectedItems.keyAt(i));

            File apk = new File((mFullBackupPrefrences.getAppPath() + File.separator
                    + mInstalledAppDataClass.getAppName() + ".apk"));

            // &= evaluates both sides, so every remaining file is still deleted after a failure;
            // results true, false, true end as false and show "Delete Failed".
            deleted &= apk.delete();
        }

        Toast.makeText(mContext, deleted ? "App Deleted" : "Delete Failed", Toast.LENGTH_SHORT).show();
        mListener.onFragmentInteraction(true);
    }

    private void unInstall(){
        InstalledAppDataClass mInstalledAppDataClass;

        for (int i = 0; i < getSelectedItemCount(); i++) {
            mInstalledAppDataClass = mValues.get(mSelectedItems.keyAt(i));

            // One system uninstall prompt is started per selected package, identified by a
            // "package:" URI.
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            intent.setData(Uri.parse("package:" + mInstalledAppDataClass.getPackageName()));
            mContext.startActivity(intent);
        }

    }
}
