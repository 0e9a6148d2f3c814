/*
 * Mapping, filtering and joining of lists through a one-method delegate; every result is a new
 * list or string, and the input is left as it is.
 */
package com.velmeren.isskit.Helpers.List;

import java.util.ArrayList;
import java.util.List;

public final class ListHelper {
    public interface ItemDelegate<T, R> {
        R getItem(T input);
    }

    private ListHelper() {
    }

    public static <T, R> List<R> map(List<T> list, ItemDelegate<T, R> delegate) {
        // The result keeps the input's order and has exactly its length.
        List<R> result = new ArrayList<>(list.size());
        for (T item : list) {
            result.add(delegate.getItem(item));
        }
        return result;
    }

    public static <T> List<T> filter(List<T> list, ItemDelegate<T, Boolean> delegate) {
        List<T> result = new ArrayList<>();
        for (T item : list) {
            // The delegate's Boolean is unboxed here, so it must return true or false and never
            // null.
            if (delegate.getItem(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public static <T> String join(List<T> list, String separator) {
        return join(list, separator, item -> item);
    }

    public static <T> String join(List<T> list, String separator, ItemDelegate<T, Object> delegate) {
        StringBuilder builder = new StringBuilder();
        for (T item : list) {
            // The separator goes in only once something has been written, so [1, 2, 3] with ", "
            // gives "1, 2, 3" and an empty list gives "".
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(delegate.getItem(item));
        }
        return builder.toString();
    }
}
