/*
 * Pairs a list payload with its view type; the one-argument constructors default the type to 0 or
 * the payload to null and delegate to the full constructor.
 */
package com.eldevik.framework.base;

/**
 * One list row: the wrapped object and the view type the adapter picks for it.
 */
public class BaseBean {
    private Object object;
    private int itemType;

    public BaseBean(Object object, int itemType) {
        this.object = object;
        this.itemType = itemType;
    }

    /**
     * A data row of the default type 0.
     */
    public BaseBean(Object object) {
        this(object, 0);
    }

    /**
     * A row that carries no object, such as an ad card.
     */
    public BaseBean(int itemType) {
        this(null, itemType);
    }

    public Object getObject() {
        return object;
    }

    public int getItemType() {
        return itemType;
    }
}
