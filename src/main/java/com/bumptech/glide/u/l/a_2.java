/*
 * Builds object pools that wrap a sized androidx pool, make a new object through a factory when it
 * is empty, and run a reset callback on every released object. Objects implementing f_2 also get
 * a(false) called on their a() result when acquired and a(true) when released. List pools clear
 * each list on release, while f_2 pools use one shared resetter that does nothing.
 */
package com.bumptech.glide.u.l;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for pools that create instances on demand and reset them on release.
 */
public final class a_2 {
    private static final g_2<Object> a = new g_2<Object>() {
        @Override
        public void a(Object object) {
            // Do nothing.
        }
    };

    public interface f_2 {
        c_2 a();
    }

    public interface d_2<T> {
        T create();
    }

    public static <T> Pools.Pool<List<T>> b() {
        // Passes a default size of 20 to a(int).
        return a(20);
    }

    /**
     * Returns a pool of {@link List}s that are cleared before they go back into the pool.
     */
    public static <T> Pools.Pool<List<T>> a(int size) {
        return a(
                new androidx.core.util.f_2(size),
                new d_2<List<T>>() {
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new g_2<List<T>>() {
                    @Override
                    public void a(List<T> object) {
                        // Clearing on release means a reused list comes back as empty as a newly
                        // created one.
                        object.clear();
                    }
                });
    }

    public static <T extends f_2> Pools.Pool<T> a(int size, d_2<T> factory) {
        return a(
                new androidx.core.util.f_2(size),
                factory);
    }

    private static <T extends f_2> Pools.Pool<T> a(Pools.Pool<T> pool, d_2<T> factory) {
        return a(pool, factory, a_2.<T>a());
    }

    private static <T> Pools.Pool<T> a(Pools.Pool<T> pool, d_2<T> factory, g_2<T> resetter) {
        return new e_2<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> g_2<T> a() {
        return (g_2<T>) a;
    }

    public interface g_2<T> {
        void a(T object);
    }

    private static final class e_2<T> implements Pools.Pool<T> {
        private final d_2<T> a;
        private final g_2<T> b;
        private final Pools.Pool<T> c;

        e_2(Pools.Pool<T> pool, d_2<T> factory, g_2<T> resetter) {
            this.c = pool;
            this.a = factory;
            this.b = resetter;
        }

        @Override
        public T acquire() {
            T result = c.acquire();
            // A null from the backing pool means it had nothing to hand out, so the factory makes
            // a new instance.
            if (result == null) {
                result = a.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    String message = "Created new " + result.getClass();
                }
            }
            // Objects from either source get a(false) before being returned, and release calls
            // a(true). The two calls mark each time the object is out of the pool.
            if (result instanceof f_2) {
                ((f_2) result).a().a(false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof f_2) {
                ((f_2) instance).a().a(true);
            }
            // The resetter runs before the object is offered back, even when c.release then
            // returns false.
            b.a(instance);
            return c.release(instance);
        }
    }
}
