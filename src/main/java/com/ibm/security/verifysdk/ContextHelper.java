package com.ibm.security.verifysdk;

import android.content.Context;

/**
 * Supporting class for context operations.
 * <p>
 * <b>Note:</b> This class follows the Bill Pugh singleton design pattern.
 */
public final class ContextHelper {

  private static final String logTag = ContextHelper.class.getSimpleName() + "(v2.0.6)";

  // synchronize access to the context across threads
  private static final Object lock = new Object();

  private Context context;

  /**
   * Creates a default {@code ContextHelper}. Object data must be
   * initialized before it can be considered usable.
   * <p>
   * Private to ensure Bill Pugh singleton pattern is followed.
   * Use {@link #sharedInstance()} to get an instance of this object.
   */
  private ContextHelper() {
    context = null;
  }

  /**
   * Returns a shared instance of this class.
   * <p>
   * Follows the Bill Pugh singleton design pattern.
   *
   * @return A shared instance of the {@link ContextHelper} class.
   */
  public static ContextHelper sharedInstance() {
    return InstanceHolder.instance;
  }

  /**
   * Returns the context.
   *
   * @return The context.
   */
  public Context getContext() {
    // Throws IllegalStateException until setContext has run. ErrorCode.getDescription relies on
    // this to fall back to the default text.
    if (context != null) {
      return context;
    }

    throw new IllegalStateException(LogHelper.lookupString("M5Ylz25oTBBomKkZgXdf"));
  }

  /**
   * Sets the context.
   *
   * @param context Context.
   */
  public synchronized void setContext(Context context) {
    if (context != null) {
      // synchronize access to the context across threads
      synchronized (lock) {
        // Only the application context is stored, so an Activity passed in is not held beyond its
        // lifecycle.
        this.context = context.getApplicationContext();
      }
    } else {
      // A null argument is rejected and any context already stored is kept.
      throw new IllegalArgumentException(LogHelper.lookupString("Mrvh0U6ZLZheZVeLgEFU"));
    }
  }

  // Bill Pugh singleton design pattern
  // ensures instantiation on first use
  private static final class InstanceHolder {
    /**
     * The holder class is initialised on the first sharedInstance call, and JVM class
     * initialisation guarantees a single instance across threads.
     */
    static final ContextHelper instance = new ContextHelper();
  }
}
