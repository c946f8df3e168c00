/*
 * Lets a task signal its start, and its end together with the email body text it produced.
 */
package com.bralevel.fullbackup.callback;

public interface TaskCallback {
     void onTaskStart();
     void onTaskFinished(String emailBody);
 }
