package iab;

import java.util.ArrayList;
import java.util.List;

/**
 * The coin packs on sale in the shop: product id, coins per pack, whether the item stays owned
 * (non-consumable), and the price text once the store has answered.
 */
public enum IabItem {
    COINS_SMALL("coins_small", 100, false),
    COINS_MEDIUM("coins_medium", 550, false),
    COINS_LARGE("coins_large", 1200, false);

    public final String sku;
    public final int quantity;
    public final boolean nonConsumable;
    public String price;
    public boolean hasPrice;

    /**
     * Filled once by the static block below, in declaration order; with all three items consumable
     * it holds every product id.
     */
    public static final String[] CONSUMABLE_SKUS;

    static {
        List<String> skus = new ArrayList<>();
        for (IabItem item : values()) {
            if (!item.nonConsumable) {
                skus.add(item.sku);
            }
        }
        CONSUMABLE_SKUS = skus.toArray(new String[0]);
    }

    IabItem(String sku, int quantity, boolean nonConsumable) {
        this.sku = sku;
        this.quantity = quantity;
        this.nonConsumable = nonConsumable;
    }

    /** The item of this product id, or null. */
    public static IabItem findBySku(String sku) {
        for (IabItem item : values()) {
            // equals is called on the item's own id, so a null argument matches nothing and
            // returns null instead of throwing.
            if (item.sku.equals(sku)) {
                return item;
            }
        }
        return null;
    }

    /** For the log: each item's product id, whether it has a price, and the price. */
    public static String setUpInfo() {
        StringBuilder sb = new StringBuilder();
        for (IabItem item : values()) {
            sb.append(item.sku).append(':').append(item.hasPrice).append(':').append(item.price).append(' ');
        }
        // trim drops the trailing space; an item whose price is still unset prints as "null".
        return sb.toString().trim();
    }
}
