/*
 * Decides whether the running app is hooked and returns the verdict as an int or a
 * HookDetectorReport. The public isApplicationHooked overloads all lead into the synchronized
 * isApplicationHookedInternal. It runs three checks in turn: whether named classes load through
 * several class loaders (a(String...), helped by the nested loader e_2), whether a hash of the
 * current stack trace, built by the nested stream d_2, hits a fixed value, and finally the text
 * returned by the native d(int, int). Class names, separators and numeric keys all come from
 * d(String) at run time. The static counters e and d are rewritten by nearly every method, and
 * their parity picks between branches, so the order of earlier calls changes which branch runs.
 */
package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import com.jalvetro.dexguard.runtime.report.HookDetectorReport;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;

/**
 * Detects whether the application is hooked.
 */
public class HookDetector extends com.jalvetro.dexguard.runtime.detection.d_2 {

    public static final int FAST = 1;
    /**
     * Shared branch counters: each method stores a sum modulo 128 into one of them, and the sum's
     * parity chooses the path taken in several methods.
     */
    private static int e = 1;
    private static int d;
    /**
     * Key passed to the runtime decoder and mixed into each decoded char in d(String).
     */
    private static long b = 5045473265411556535L;

    // Treats the value as unsigned and raises it to a fixed power modulo a fixed modulus.
    static long a(long value) {
        int e = HookDetector.e;
        // (e & 0x75) + (e | 0x75) equals e + 0x75; with e = 1 this is 118, so d becomes 118, the
        // sum is even and i1 is 18.
        int i = (e & 0x75) + (e | 0x75);
        d = i % 128;
        int i1 = i % 2 != 0 ? 11 : 18;
        int i2 = 0;
        BigInteger number;
        // For i1 == 18 the widening branch runs only for negative values; for i1 == 11 it runs for
        // any value below 1, zero included.
        if (i1 != 18 ? (value < 1L ? 0 : 1) != 1 : (value < 0L ? 1 : 0) != 0) {
            int i3 = d + 41;
            HookDetector.e = i3 % 128;
            // Masking off the sign bit and then subtracting Long.MIN_VALUE adds 2^63, which gives
            // the unsigned reading: -1 becomes (2^63 - 1) + 2^63 = 2^64 - 1.
            number = BigInteger.valueOf((i3 % 2 == 0 ? 1 : i2) != 1 ? value & 0x7fffffffffffffffL : value + Long.MAX_VALUE)
                    .subtract(BigInteger.valueOf(Long.MIN_VALUE));
        } else {
            number = BigInteger.valueOf(value);
        }
        // Exponent and modulus are hex strings produced by d(String); longValue keeps only the low
        // 64 bits of the result.
        return number.modPow(new BigInteger(d(""), 16), new BigInteger(d(""), 16)).longValue();
    }

    // Returns whether any of the named classes can be found through the available class loaders.
    private static boolean a(String... classNames) {
        int d = HookDetector.d;
        int i = ((d | 0x5f) << 1) - (d ^ 0x5f);
        HookDetector.e = i % 128;
        int i1;
        // An even sum starts the scan at index 0 and an odd one at index 1; the loop stops before
        // index 2, so at most the first two names are examined.
        if ((i % 2 == 0 ? 1 : 0) != 1) {
            i1 = 0;
        } else {
            i1 = 1;
        }
        while ((i1 < 2 ? 66 : 21) == 66) {
            int e = HookDetector.e;
            int i2 = ((e | 0xd) << 1) - (e ^ 0xd);
            HookDetector.d = i2 % 128;
            String className;
            Exception e1;
            if ((i2 % 2 != 0 ? 0 : 1) != 1) {
                className = classNames[i1];
                try {
                    // Both parity paths load through this class's own loader and differ only in
                    // whether the class is initialized; any Exception, such as
                    // ClassNotFoundException, moves on to the next loader.
                    Class.forName(className, true, HookDetector.class.getClassLoader());
                    return true;
                } catch (Exception e2) {
                    e1 = e2;
                }
            } else {
                className = classNames[i1];
                try {
                    Class.forName(className, false, HookDetector.class.getClassLoader());
                    return true;
                } catch (Exception e2) {
                    e1 = e2;
                }
            }
            try {
                Class.forName(className, false, ClassLoader.getSystemClassLoader());
                return true;
            } catch (Exception e2) {
                // Next fallback: e_2 asks the system loader reflectively through its lookup
                // method.
                if (new e_2(ClassLoader.getSystemClassLoader()).a(className)) {
                    int e3 = HookDetector.e;
                    int i3 = (e3 ^ 0x21) + ((e3 & 0x21) << 1);
                    HookDetector.d = i3 % 128;
                    int i4 = i3 % 2;
                    return true;
                }
                l1: {
                    l2: {
                        ReflectiveOperationException e3;
                        try {
                            if (false) {
                                throw (NoSuchMethodException) null;
                            }
                            if (false) {
                                throw (IllegalAccessException) null;
                            }
                            // Breaking out of l1 ends the attempts for this name, so on API 28 and
                            // above only the three earlier lookups apply.
                            if ((Build.VERSION.SDK_INT < 28 ? 1 : 0) != 1) {
                                break l1;
                            }
                        } catch (NoSuchMethodException | IllegalAccessException e4) {
                            e3 = e4;
                            break l2;
                        }
                        int d1 = HookDetector.d;
                        int i3 = (d1 & 0x5f) + (d1 | 0x5f);
                        HookDetector.e = i3 % 128;
                        int i4 = i3 % 2;
                        try {
                            if (false) {
                                throw (NoSuchMethodException) null;
                            }
                            if (false) {
                                throw (IllegalAccessException) null;
                            }
                            // The reflective attempt is also skipped when the release string
                            // equals a decoded value.
                            if ((!Build.VERSION.RELEASE.equals(d("")) ? 0 : 1) != 0) {
                                break l1;
                            }
                        } catch (NoSuchMethodException | IllegalAccessException e4) {
                            e3 = e4;
                            break l2;
                        }
                        int i5 = HookDetector.e + 39;
                        HookDetector.d = i5 % 128;
                        int i6 = i5 % 2;
                        try {
                            // Looks up a static Class method with a (String, boolean, ClassLoader)
                            // signature under a decoded name; any reflection failure falls through
                            // to the next name.
                            Method declaredMethod = Class.class.getDeclaredMethod(d(""),
                                    String.class, boolean.class, ClassLoader.class);
                            declaredMethod.setAccessible(true);
                            try {
                                declaredMethod.invoke(null, className, Boolean.FALSE, ClassLoader.getSystemClassLoader());
                                return true;
                            } catch (InvocationTargetException e4) {
                                e3 = e4;
                            }
                        } catch (NoSuchMethodException | IllegalAccessException e4) {
                            e3 = e4;
                        }
                    }
                }
                // (i1 & 0x49) + (i1 | 0x49) is i1 + 73, so this is i1 + 73 - 72, a plain
                // increment.
                i1 = (i1 & 0x49) + (i1 | 0x49) - 71 - 1;
            }
        }
        // Reached only when each examined name failed every lookup.
        return false;
    }

    // Decodes an obfuscated string.
    private static String d(String s) {
        Object source = s;
        int i = d + 19;
        HookDetector.e = i % 128;
        int i1 = i % 2;
        int i2 = 0;
        l1: {
            if ((i1 == 0 ? 0 : 1) != 0) {
                if (s == null) {
                    break l1;
                }
            } else {
                int i3;
                try {
                    ((HookDetector) null).super$hashCode();
                    i3 = s == null ? 1 : i2;
                } catch (Throwable e) {
                    throw e;
                }
                if (i3 == 1) {
                    break l1;
                }
            }
            // Non-null input becomes a char array; for null the source stays null and the cast
            // below yields null.
            source = s.toCharArray();
            int i3 = HookDetector.e + 57;
            d = i3 % 128;
            int i4 = i3 % 2;
        }
        char[] chars = (char[]) source;
        // The runtime helper does the first decoding step with key b; the four leading chars of
        // its output act as a per-string key for the loop below.
        char[] decoded = com.jalvetro.dexguard.runtime.d_2.e(b, chars);
        int i3 = 4;
        while ((i3 < decoded.length ? 89 : 85) != 85) {
            int i4 = d + 35;
            HookDetector.e = i4 % 128;
            if (i4 % 2 == 0) {
                int i5 = i3 / 5;
                decoded[i3] = (char) (int) ((decoded[i3] ^ decoded[i3 >>> 5]) & (i5 & b));
                i3 += 53;
                continue;
            }
            // Each char from index 4 on is XORed with one of the first four chars (chosen by i3 %
            // 4) and with (i3 - 4) * b cut to a char; index 6, for example, uses decoded[2] and 2
            // * b.
            decoded[i3] = (char) (int) (decoded[i3] ^ decoded[i3 % 4] ^ (i3 - 4) * b);
            i3++;
        }
        // The four key chars are dropped, so the result is four chars shorter than the helper's
        // output; an output shorter than four chars makes this constructor throw.
        return new String(decoded, 4, decoded.length - 4);
    }

    private static native String d(int p0, int p1);

    public static int isApplicationHooked(Context context) {
        int i = d + 16 - 1;
        HookDetector.e = i % 128;
        if (i % 2 == 0) {}
        int applicationHooked = isApplicationHooked(context, 0);
        int e = HookDetector.e;
        int i1 = (e ^ 0x61) + ((e & 0x61) << 1);
        d = i1 % 128;
        if ((i1 % 2 != 0 ? 81 : 40) != 40) {
            try {
                ((HookDetector) null).super$hashCode();
                return applicationHooked;
            } catch (Throwable e1) {
                throw e1;
            }
        }
        return applicationHooked;
    }

    /**
     * Runs the internal check with i1 = 0 and returns only the report's return value.
     */
    public static int isApplicationHooked(Context context, int i) {
        int i1 = e + 124 - 1;
        d = i1 % 128;
        int i2 = i1 % 2;
        int returnValue = isApplicationHookedInternal(i, 0).getReturnValue();
        int i3 = e + 25;
        d = i3 % 128;
        int i4 = i3 % 2;
        return returnValue;
    }

    /**
     * Like the two-argument form, but forwards i1 to the native check.
     */
    public static int isApplicationHooked(Context context, int i, int i1) {
        int e = HookDetector.e;
        int i2 = ((e | 0x11) << 1) - (e ^ 0x11);
        d = i2 % 128;
        int i3 = i2 % 2 != 0 ? 0 : 1;
        int returnValue = isApplicationHookedInternal(i, i1).getReturnValue();
        if (i3 == 0) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e1) {
                throw e1;
            }
        }
        int i4 = d + 105;
        HookDetector.e = i4 % 128;
        int i5 = i4 % 2;
        return returnValue;
    }

    /**
     * Synchronized on HookDetector.class, so concurrent callers run these checks one at a time.
     * The caller's code i goes into every report, paired with a value that each check derives in
     * its own way.
     */
    public static synchronized HookDetectorReport isApplicationHookedInternal(int i, int i1) {
        int e = HookDetector.e;
        int i2 = (e & 0x25) + (e | 0x25);
        HookDetector.d = i2 % 128;
        l1: {
            if ((i2 % 2 != 0 ? 1 : 0) != 1) {
                // Even sum: checks two decoded class names.
                if ((a(d(""), d("")) ? 3 : 55) != 3) {
                    break l1;
                }
            } else {
                // Odd sum: only slot 1 holds a name; the other slots stay null.
                String[] classNames = new String[5];
                classNames[1] = d("");
                classNames[1] = d("");
                if ((a(classNames) ? 80 : 65) != 80) {
                    break l1;
                }
            }
            d("");
            // i & ~1 | ~i & 1 is i ^ 1, which differs from i for every i, so a loadable class
            // always yields a report carrying i ^ 1; i = 0 gives (0, 1).
            if ((i & ~1 | ~i & 1) != i) {
                HookDetectorReport report = new HookDetectorReport(i, ~(i & 1) & (i | 1));
                int i3 = HookDetector.d + 23;
                HookDetector.e = i3 % 128;
                int i4 = i3 % 2;
                return report;
            }
        }
        // Hash the current stack trace to check the call path.
        d_2 stream = new d_2((byte) 0);
        // printStackTrace writes the text of this fresh exception's trace, which is the current
        // caller chain, into the hashing stream.
        new RuntimeException().printStackTrace(new PrintStream(stream));
        long hash = d_2.access$2000(stream);
        if ((hash == 1078223722248L ? 1 : 0) != 0) {
            int e1 = HookDetector.e;
            int i3 = (e1 & 0x51) + (e1 | 0x51);
            HookDetector.d = i3 % 128;
            int i4 = i3 % 2;
            int i5 = (int) hash;
            d("");
            // (~(i & i5) & (i | i5)) is i ^ i5; the low 32 bits of the target are 186930952, which
            // is non-zero, so this test passes and the report carries i ^ 186930952.
            if ((~(i & i5) & (i | i5)) != i) {
                return new HookDetectorReport(i, i5 ^ i);
            }
        }
        String result = d(i, i1);
        // The native text must contain the decoded separator: without it indexOf gives -1 and
        // substring(0, -1) throws, and a non-numeric prefix makes parseInt throw.
        int indexOf = result.indexOf(d(""));
        int parseInt = Integer.parseInt(result.substring(0, indexOf));
        // indexOf + 2 - 1 skips exactly one char, so the separator is taken to be one char long.
        String details = result.substring(indexOf + 2 - 1);
        // A parsed code equal to i ends the check with a bare report and no details.
        if (i == parseInt) {
            HookDetectorReport report = new HookDetectorReport(i, parseInt);
            int i3 = HookDetector.d + 104 - 1;
            HookDetector.e = i3 % 128;
            int i4 = i3 % 2;
            return report;
        }
        String[] fields = details.split(d(""));
        // Exactly six fields fill the detailed report; any other count falls back to the bare
        // report.
        if (fields.length == 6) {
            return new HookDetectorReport(i, parseInt, fields[0], fields[1], fields[2], fields[3], fields[4], fields[5]);
        }
        HookDetectorReport report = new HookDetectorReport(i, parseInt);
        int d = HookDetector.d;
        int i3 = (d ^ 0x55) + ((d & 0x55) << 1);
        HookDetector.e = i3 % 128;
        if ((i3 % 2 == 0 ? 0 : 1) != 1) {
            try {
                int i4 = 25 / 0;
                return report;
            } catch (Throwable e1) {
                throw e1;
            }
        }
        return report;
    }

    // Folds the two halves of the value into an int with alternating bit masks.
    static int c(long value) {
        int e = HookDetector.e;
        int i = (e ^ 0xd) + ((e & 0xd) << 1);
        HookDetector.d = i % 128;
        int i1 = i % 2;
        // The two masks are bitwise complements, so each result bit comes from exactly one half:
        // -1L gives -1, and 0xFFFFFFFF00000000L gives 0x55aa55aa.
        int i2 = (int) value & 0xaa55aa55 | (int) (value >> 32) & 0x55aa55aa;
        int d = HookDetector.d;
        int i3 = (d & 0xd) + (d | 0xd);
        HookDetector.e = i3 % 128;
        if ((i3 % 2 == 0 ? 60 : 96) != 60) {
            return i2;
        }
        try {
            int length = ((Object[]) null).length;
            return i2;
        } catch (Throwable e1) {
            throw e1;
        }
    }

    /**
     * Class loader that reflectively asks its parent loader for a class by name.
     */
    static final class e_2 extends ClassLoader {
        /**
         * Offsets and tables read by b(...) to build the name of the parent's lookup method; h and
         * valueOf serve as this class's own branch counters.
         */
        private static int b = 120;
        private static int d = -1604996682;
        private static int h = 1;
        private static int valueOf;
        private static short[] values;
        private static byte[] e = {};
        private static int a = 387496205;
        /**
         * Parent loader, kept so that a(String) can call its lookup method directly.
         */
        private final ClassLoader c;

        e_2(ClassLoader c) {
            super(c);
            this.c = c;
        }

        // Decodes a name from the static tables.
        private static String b(int i, int i1, short s, int i2, byte b) {
            StringBuilder builder = new StringBuilder();
            // i3 is the number of chars to build; -1 means the count is read from the table at a +
            // i2 instead.
            int i3 = i + e_2.b;
            int i4;
            if (i3 == -1) {
                int i5 = h + 63;
                valueOf = i5 % 128;
                int i6 = i5 % 2;
                i4 = 1;
            } else {
                int i5 = h + 35;
                valueOf = i5 % 128;
                if (i5 % 2 != 0) {}
                i4 = 0;
            }
            if ((i4 != 0 ? 1 : 0) == 1) {
                // The byte table is used whenever it is non-null; the short table is read only
                // when it is null.
                if ((e_2.e != null ? 1 : 0) != 0) {
                    i3 = (byte) (e_2.e[a + i2] + e_2.b);
                } else {
                    i3 = (short) (e_2.values[a + i2] + e_2.b);
                }
            }
            if (i3 > 0) {
                int i5 = i2 + i3 - 2 + a + ((i4 != 0 ? 9 : 84) != 84 ? 1 : 0);
                // The first char is i1 + d; each later char adds (table entry + s) ^ b to the
                // previous one, so every char depends on all the chars before it.
                char c = (char) (i1 + d);
                builder.append(c);
                for (int i6 = 1; (i6 < i3 ? 1 : 0) == 1; i6++) {
                    int i7 = h + 99;
                    valueOf = i7 % 128;
                    int i8 = i7 % 2;
                    int i9;
                    short s1;
                    if ((e_2.e != null ? 1 : 0) != 1) {
                        short[] values = e_2.values;
                        // The table index moves down by one for each char.
                        i9 = i5 - 1;
                        s1 = (short) (values[i5] + s);
                    } else {
                        byte[] e = e_2.e;
                        i9 = i5 - 1;
                        s1 = (byte) (e[i5] + s);
                    }
                    c += s1 ^ b;
                    i5 = i9;
                    builder.append(c);
                }
            }
            String result = builder.toString();
            int i5 = valueOf + 77;
            h = i5 % 128;
            int i6 = i5 % 2;
            return result;
        }

        /**
         * Returns true only when the parent's lookup method, found by reflection, returns a
         * non-null Class for the name; any reflection failure, including one thrown inside the
         * call, yields false.
         */
        final boolean a(String className) {
            int h = e_2.h;
            int i = ((h | 0x1f) << 1) - (h ^ 0x1f);
            valueOf = i % 128;
            int i1 = i % 2;
            int i2;
            l1: {
                ReflectiveOperationException e;
                try {
                    Class<ClassLoader> loaderClass = ClassLoader.class;
                    // These values come from platform calls on empty or zero input and feed b(...)
                    // to build the method name.
                    int i3 = -121 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                    int indexOf = TextUtils.indexOf("", '0', 0);
                    short s1 = (short) TextUtils.getTrimmedLength("");
                    int indexOf1 = TextUtils.indexOf("", "", 0, 0);
                    float complexToFloat = TypedValue.complexToFloat(0);
                    int i4 = -(-(complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
                    Method declaredMethod = loaderClass.getDeclaredMethod(b(i3,
                            (indexOf ^ 0x5faa4eb1) + ((0x5faa4eb1 & indexOf) << 1), s1,
                            (indexOf1 ^ 0xe8e746f3) + ((indexOf1 & 0xe8e746f3) << 1),
                            (byte) (((i4 | 0xfffffff4) << 1) - (i4 ^ 0xfffffff4))), String.class);
                    declaredMethod.setAccessible(true);
                    try {
                        i2 = (Class) declaredMethod.invoke(this.c, className) != null ? 0 : 1;
                        break l1;
                    } catch (InvocationTargetException e1) {
                        e = e1;
                    }
                } catch (NoSuchMethodException | IllegalAccessException e1) {
                    e = e1;
                }
                int i3 = e_2.h + 56 - 1;
                valueOf = i3 % 128;
                if ((i3 % 2 != 0 ? 0 : 1) != 1) {
                    try {
                        ((e_2) null).super$hashCode();
                        return false;
                    } catch (Throwable e1) {
                        throw e1;
                    }
                }
                return false;
            }
            if (i2 != 0) {
                return false;
            }
            int h1 = e_2.h;
            int i3 = (h1 ^ 0x37) + ((h1 & 0x37) << 1);
            valueOf = i3 % 128;
            int i4 = i3 % 2;
            int i5 = valueOf + 39;
            e_2.h = i5 % 128;
            int i6 = i5 % 2;
            return true;
        }

        private int super$hashCode() {
            return super.hashCode();
        }
    }

    /**
     * Output stream that folds the written bytes into a 40-bit hash.
     */
    static final class d_2 extends OutputStream {
        private static int b = 1;
        private static int e;
        /**
         * Running hash, kept to the low 40 bits.
         */
        private long a;

        private d_2() {}

        d_2(byte b) {
            this();
        }

        /**
         * Gives HookDetector the stream's current hash.
         */
        static long access$2000(d_2 stream) {
            int e = d_2.e;
            int i = (e & 0x41) + (e | 0x41);
            d_2.b = i % 128;
            int i1 = i % 2;
            long a = stream.a;
            int b = d_2.b;
            int i2 = (b & 0x35) + (b | 0x35);
            d_2.e = i2 % 128;
            int i3 = i2 % 2;
            return a;
        }

        @Override
        public final void write(int i) {
            int i1 = d_2.e + 18;
            int i2 = 1;
            int i3 = i1 - 1;
            d_2.b = i3 % 128;
            int i4 = i3 % 2;
            // Once the hash equals the target it stops changing, so later output cannot move it
            // away again.
            if ((a != 1078223722248L ? 1 : 0) != 0) {
                int b = d_2.b;
                int i5 = ((b | 0x45) << 1) - (b ^ 0x45);
                d_2.e = i5 % 128;
                int i6 = i5 % 2;
                // Shift left and XOR in the byte: from 0, writing 0x41 then 0x42 gives 0x41, then
                // 0x82 ^ 0x42 = 0xC0. Bytes arriving through the inherited array writes are
                // sign-extended, so a byte above 0x7F sets all the high bits before the mask.
                a = (a << 1 ^ i) & 0xffffffffffL;
                int b1 = d_2.b;
                int i7 = (b1 & 0x47) + (b1 | 0x47);
                d_2.e = i7 % 128;
                int i8 = i7 % 2;
            }
            int b = d_2.b;
            int i5 = ((b | 0xb) << 1) - (b ^ 0xb);
            d_2.e = i5 % 128;
            if ((i5 % 2 != 0 ? 0 : i2) != 0) {
                return;
            }
            try {
                ((d_2) null).super$hashCode();
                return;
            } catch (Throwable e) {
                throw e;
            }
        }

        private int super$hashCode() {
            return super.hashCode();
        }
    }

    private int super$hashCode() {
        return super.hashCode();
    }
}
