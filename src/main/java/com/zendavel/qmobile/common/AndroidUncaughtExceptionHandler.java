package com.zendavel.qmobile.common;

import android.util.Log;

/**
 * Logs the thread name, exception and message of any uncaught exception, then passes it on to the
 * handler that was the default at construction time, kept in a field.
 */
public class AndroidUncaughtExceptionHandler  implements Thread.UncaughtExceptionHandler 
{
     private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
     
     AndroidUncaughtExceptionHandler()
     {
         uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
     }

     @Override
  public void uncaughtException(Thread thread, Throwable ex) {
          // String.valueOf turns a null message into the text "null", so Log.w never receives a
          // null message.
          Log.w("You crashed thread ", thread.getName());
          Log.w("Exception was: ", ex.toString());
          Log.w("Exception message", String.valueOf(ex.getMessage()));
          if (uncaughtExceptionHandler != null) {
               uncaughtExceptionHandler.uncaughtException(thread, ex);
          }
  }
  
}
