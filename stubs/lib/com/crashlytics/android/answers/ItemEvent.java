/*
 * Stand-in for Fabric/Crashlytics (not served by the registry this build uses): the item fields
 * shared by PurchaseEvent and AddToCartEvent.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public abstract class ItemEvent<T extends ItemEvent<T>> extends AnswersEvent<T> {

    public T putItemId(String itemId) {
        return self();
    }

    public T putItemName(String itemName) {
        return self();
    }

    public T putItemType(String itemType) {
        return self();
    }

    public T putItemPrice(BigDecimal itemPrice) {
        return self();
    }

    public T putCurrency(Currency currency) {
        return self();
    }
}
