package com.tallador.digitaldriver;

import localserver.Store;

/**
 * The payment gateway's part that its stand-in never plays (it answers unpaid): a payer paying an
 * order. Test code only.
 */
final class Gateway {
    private Gateway() {
    }

    /** Marks the order paid and starts its subscription on its customer. */
    static void markPaid(Store store, int orderId) {
        synchronized (store) {
            Store.Order o = store.order(orderId);
            o.paid = true;
            store.subscribe(o);
        }
    }
}
