// Stand-in for Google Play billing (its library is not served here), written from the needs of the
// channel-1 pay plugin (com.xiaomi.mgp.sdk.plugins.pay.GooglePay). Plain: no store is asked. The
// catalogue holds what a run puts in; a purchase answers unpaid (the player cancels) unless a test's
// own payNextForTest() makes the next one pay, which gets a purchase token issued for that order (the
// server stand-in checks receipts with issuedFor). A run can make billing unavailable.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayBilling {
    private static final PlayBilling INSTANCE = new PlayBilling();

    public static class Product {
        public final String id;
        public final String title;
        public final String price;

        Product(String id, String title, String price) {
            this.id = id;
            this.title = title;
            this.price = price;
        }
    }

    public interface PurchaseListener {
        void onPurchased(String purchaseToken);

        void onCancelled();

        void onFailed(String reason);
    }

    private final Map<String, Product> catalogue = new ConcurrentHashMap<>();
    /** Purchase token -> the order it was issued for. */
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    private volatile boolean available = true;
    private volatile boolean payNext;

    public static PlayBilling getInstance() {
        return INSTANCE;
    }

    /** For runs: a product of the catalogue. */
    public void putProduct(String id, String title, String price) {
        catalogue.put(id, new Product(id, title, price));
    }

    /** For runs: whether billing can be reached. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** For tests: the next purchase is paid. */
    public void payNextForTest() {
        payNext = true;
    }

    /** The catalogue's products among those ids; null when billing is unavailable. */
    public List<Product> queryProducts(List<String> ids) {
        if (!available) {
            return null;
        }
        List<Product> found = new ArrayList<>();
        for (String id : ids) {
            if (catalogue.containsKey(id)) {
                found.add(catalogue.get(id));
            }
        }
        return found;
    }

    /** Buys the product for the order; answers at once. */
    public void purchase(String productId, String orderId, PurchaseListener listener) {
        if (!available || !catalogue.containsKey(productId)) {
            listener.onFailed(available ? "item unavailable" : "billing unavailable");
        } else if (!payNext) {
            listener.onCancelled();
        } else {
            payNext = false;
            String token = UUID.randomUUID().toString();
            issued.put(token, orderId);
            listener.onPurchased(token);
        }
    }

    /** For the server stand-in: whether billing issued this purchase token for that order. */
    public boolean issuedFor(String purchaseToken, String orderId) {
        return orderId.equals(issued.get(purchaseToken));
    }
}
