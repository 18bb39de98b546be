/*
 * Static logging front end that fans each call out to the registered Trees, each pairing a minimum
 * Priority with a Logger that does the output. A call walks TREES, skips trees whose threshold is
 * above the call's level, asks each remaining tree for a tag and forwards the tag and arguments to
 * its Logger. The tag is either a one-shot value set through tag() or the simple name of the class
 * that called Plop, read from a synthetic stack trace. With no trees registered every logging call
 * returns at once.
 */
package com.solraria.kaas.logging;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * @implNote Not Thread safe
 * */
@Keep
public class Plop {

  /**
   * Matches one or more trailing $<digits> groups, so com.app.Foo$1$2 loses "$1$2".
   */
  private static final Pattern ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$");
  /**
   * Captures the text between the last two $ signs; for com.app.Outer$Inner$Deep the group is
   * "Inner".
   */
  private static final Pattern LAMBDA_CLASS = Pattern.compile(".*\\$(.*?)\\$");
  /**
   * addTree, addTrees, cleanTrees and tag lock on this list.
   */
  private static final List<Tree> TREES = new ArrayList<>();
  private static final int MAX_TAG_LENGTH = 23;

  public static void addTree(Tree tree) {
    synchronized (TREES) {
      TREES.add(tree);
    }
  }

  public static void addTrees(List<Tree> trees) {
    synchronized (TREES) {
      TREES.addAll(trees);
    }
  }

  public static void cleanTrees() {
    synchronized (TREES) {
      TREES.clear();
    }
  }

  public static class Tree {
    /**
     * Index 0 of the synthetic trace is getTag and 1 is the Plop method that called it, so 2 is
     * the code that called Plop.
     */
    private static final int DEFAULT_CALL_STACK_INDEX = 2;
    /**
     * One-shot tag per thread, set by Plop.tag and cleared by the next getTag on this tree.
     */
    final ThreadLocal<String> explicitTag = new ThreadLocal<>();
    private final int callStackIndex;
    private final Priority level;
    private final Logger logger;

    public Tree(final Priority level, final Logger logger) {
      this(level, logger, DEFAULT_CALL_STACK_INDEX);
    }

    public Tree(final Priority level, final Logger logger, final int callStackIndex) {
      this.logger = logger;
      this.level = level;
      this.callStackIndex = callStackIndex;
    }

    /**
     * A tree whose level filters out a message never calls getTag, so its explicit tag waits until
     * a message it accepts.
     */
    String getTag() {
      final String tag = explicitTag.get();
      if (tag != null) {
        explicitTag.remove();
        return tag;
      }

      // Creating a Throwable captures the current thread's stack without throwing; callStackIndex
      // selects the frame to name.
      final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
      if (stackTrace.length <= callStackIndex) {
        throw new IllegalStateException(
            "Synthetic stacktrace didn't have enough elements: are you using proguard?");
      }
      return createStackElementTag(stackTrace[callStackIndex]);
    }
  }

  // Builds a tag from the simple class name of the stack element, without anonymous or lambda suffixes.
  private static String createStackElementTag(final StackTraceElement element) {
    // For com.app.Main$1 the anonymous suffix goes, leaving com.app.Main; the lambda pattern needs
    // two $ and finds none; the text after the last dot gives Main.
    String tag = element.getClassName();
    final Matcher mAnonymousClass = ANONYMOUS_CLASS.matcher(tag);
    if (mAnonymousClass.find()) {
      tag = mAnonymousClass.replaceAll("");
    }
    final Matcher mLambdaClass = LAMBDA_CLASS.matcher(tag);
    if (mLambdaClass.find()) {
      tag = mLambdaClass.group(1);
    }
    tag = tag.substring(tag.lastIndexOf('.') + 1);
    // A 30-character class name keeps only its first 23 characters.
    if (tag.length() > MAX_TAG_LENGTH) {
      tag = tag.substring(0, MAX_TAG_LENGTH);
    }
    return tag;
  }

  public static void d(final String msg) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      // Tree levels act as minimums: a tree at INFO (2) skips this DEBUG (1) message, while a
      // VERBOSE (0) tree takes it.
      if (t.level.value <= Priority.DEBUG.value) {
        // msg reaches the Logger as a format with no args, and LogcatLogger and SystemLogger both
        // run it through String.format, so a literal % in it must be written %%.
        t.logger.d(t.getTag(), msg);
      }
    }
  }

  public static void d(final String msgFormat, final Object... args) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      if (t.level.value <= Priority.DEBUG.value) {
        t.logger.d(t.getTag(), msgFormat, args);
      }
    }
  }

  public static void i(final String msg) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      if (t.level.value <= Priority.INFO.value) {
        t.logger.i(t.getTag(), msg);
      }
    }
  }

  public static void i(final String msgFormat, final Object... args) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      if (t.level.value <= Priority.INFO.value) {
        t.logger.i(t.getTag(), msgFormat, args);
      }
    }
  }

  public static void e(final String msgFormat, final Object... args) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      if (t.level.value <= Priority.ERROR.value) {
        t.logger.e(t.getTag(), msgFormat, args);
      }
    }
  }

  public static void e(final Throwable throwable) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      if (t.level.value <= Priority.ERROR.value) {
        t.logger.e(t.getTag(), throwable);
      }
    }
  }

  public static void e(final Throwable throwable, final String msgFormat,
      final Object... args) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      if (t.level.value <= Priority.ERROR.value) {
        t.logger.e(t.getTag(), throwable, msgFormat, args);
      }
    }
  }

  public static void w(final String msgFormat, final Object... args) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      if (t.level.value <= Priority.WARN.value) {
        t.logger.w(t.getTag(), msgFormat, args);
      }
    }
  }

  public static void w(final Throwable throwable) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      if (t.level.value <= Priority.WARN.value) {
        t.logger.w(t.getTag(), throwable);
      }
    }
  }

  public static void w(final Throwable throwable, final String msgFormat) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      if (t.level.value <= Priority.WARN.value) {
        t.logger.w(t.getTag(), throwable, msgFormat);
      }
    }
  }

  public static void w(final Throwable throwable, final String msgFormat,
      final Object... args) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      if (t.level.value <= Priority.WARN.value) {
        t.logger.w(t.getTag(), throwable, msgFormat, args);
      }
    }
  }

  public static void v(final String msgFormat, final Object... args) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      if (t.level.value <= Priority.VERBOSE.value) {
        t.logger.v(t.getTag(), msgFormat, args);
      }
    }
  }

  public static void v(final Throwable throwable) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      if (t.level.value <= Priority.VERBOSE.value) {
        t.logger.v(t.getTag(), throwable);
      }
    }
  }

  public static void v(final Throwable throwable, final String msgFormat,
      final Object... args) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      if (t.level.value <= Priority.VERBOSE.value) {
        t.logger.v(t.getTag(), throwable, msgFormat, args);
      }
    }
  }

  public static void wtf(final String msgFormat, final Object... args) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      // wtf shares the ERROR threshold, so every tree that logs errors also logs wtf calls.
      if (t.level.value <= Priority.ERROR.value) {
        t.logger.wtf(t.getTag(), msgFormat, args);
      }
    }
  }

  public static void wtf(final Throwable throwable) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      if (t.level.value <= Priority.ERROR.value) {
        t.logger.wtf(t.getTag(), throwable);
      }
    }
  }

  public static void wtf(final Throwable throwable, final String msgFormat,
      final Object... args) {
    if (TREES.isEmpty()) {
      return;
    }
    for (final Tree t : TREES) {
      if (t.level.value <= Priority.ERROR.value) {
        t.logger.wtf(t.getTag(), throwable, msgFormat, args);
      }
    }
  }

  /**
   * Sets the tag for the calling thread only, on each tree registered now; each tree consumes it
   * on its own next accepted call, and trees added later never see it.
   */
  public static void tag(final String tag) {
    synchronized (TREES) {
      for (final Tree t : TREES) {
        t.explicitTag.set(tag);
      }
    }
  }

  public enum Priority {

    VERBOSE(0),
    DEBUG(1),
    INFO(2),
    WARN(3),
    ERROR(4),
    /**
     * 1000 is above every message level, so a tree at NONE never logs.
     */
    NONE(1000);

    private int value;

    Priority(final int value) {
      this.value = value;
    }
  }
}
