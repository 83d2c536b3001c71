package com.bralador.mobile.model;

import java.util.AbstractList;
import java.util.List;

/**
 * A two-way view of a list: reads convert each element of the backing list, and writes (add, set,
 * remove) convert the new element back and change the backing list, so the view and the list stay
 * one.
 */
public final class ListTransformer
{
    private ListTransformer()
    {
    }

    /**
     * Converts elements of the backing list to the view's type and back.
     */
    public interface Converter<F, T>
    {
        T transform(F input);

        F reverseTransform(T obj);
    }

    public static <F, T> List<T> transform(final List<F> backing, final Converter<F, T> converter)
    {
        return new AbstractList<T>()
        {
            @Override
            public T get(int index)
            {
                return converter.transform(backing.get(index));
            }

            @Override
            public int size()
            {
                return backing.size();
            }

            @Override
            public T set(int index, T element)
            {
                return converter.transform(backing.set(index, converter.reverseTransform(element)));
            }

            @Override
            public void add(int index, T element)
            {
                backing.add(index, converter.reverseTransform(element));
            }

            @Override
            public T remove(int index)
            {
                return converter.transform(backing.remove(index));
            }
        };
    }
}
