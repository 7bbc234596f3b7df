package com.tallador.digitaldriver;

import localserver.Store;

/**
 * The payment gateway's part that its stand-in never plays (it answers unpaid): a payer paying an
 * order. Test code only.
 */
final class Gateway {
    private Gateway() {
    }

    /** A user on the server with a car plan: the free one, or a paid yearly one. */
    static Store.User subscribed(Store store, String phone, boolean paid) {
        Store.User u = store.findOrCreate(phone);
        Store.Order order = new Store.Order();
        order.phone = order.customerPhone = phone;
        order.service = 235;
        order.packageType = 1;
        order.plan = paid ? 3 : 1;
        order.free = !paid;
        store.addOrder(order);
        if (paid) {
            markPaid(store, order.id);
        } else {
            store.subscribe(order);
        }
        return u;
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
