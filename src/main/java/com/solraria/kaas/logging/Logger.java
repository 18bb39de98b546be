package com.solraria.kaas.logging;

import androidx.annotation.Keep;

/**
 * Where a {@link Plop.Tree} sends the calls its level lets through: one method per level, each
 * with a tag and a message format, a throwable, or both.
 */
@Keep
public interface Logger {

    void wtf(String tag, String msgFormat, Object... args);

    void wtf(String tag, Throwable throwable);

    void wtf(String tag, Throwable throwable, String msgFormat, Object... args);

    void e(String tag, String msgFormat, Object... args);

    void e(String tag, Throwable throwable);

    void e(String tag, Throwable throwable, String msgFormat, Object... args);

    void w(String tag, String msgFormat, Object... args);

    void w(String tag, Throwable throwable);

    void w(String tag, Throwable throwable, String msgFormat, Object... args);

    void i(String tag, String msgFormat, Object... args);

    void i(String tag, Throwable throwable);

    void i(String tag, Throwable throwable, String msgFormat, Object... args);

    void d(String tag, String msgFormat, Object... args);

    void d(String tag, Throwable throwable);

    void d(String tag, Throwable throwable, String msgFormat, Object... args);

    void v(String tag, String msgFormat, Object... args);

    void v(String tag, Throwable throwable);

    void v(String tag, Throwable throwable, String msgFormat, Object... args);
}
