/*
 * Tracks RxJava Subscriptions in a string-keyed map so callers can test for a key, drop one entry,
 * or unsubscribe every entry at once. Only clearSubscriptions is synchronized; the other methods
 * take no lock.
 */
package it.zalvanex.bikesdk.generics;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import rx.Subscription;

import timber.log.Timber;

@SuppressWarnings("UnusedDeclaration")
public class GenericSubscriber
{
    protected Map<String, Subscription> subscriptionsMap = new HashMap<>();

    public void add(Subscription subscription)
    {
        // The caller never learns this random UUID key, so the entry can only be released through
        // clearSubscriptions.
        String subscriptionKey = UUID.randomUUID().toString();
        add(subscription, subscriptionKey);
    }

    public void add(Subscription subscription, String key)
    {
        // An existing key is overwritten without unsubscribing the previous Subscription.
        subscriptionsMap.put(key, subscription);
    }

    public boolean hasSubscribersWithKey(String key)
    {
        return subscriptionsMap.containsKey(key);
    }

    public void remove(String key)
    {
        // Drops the map entry only; the Subscription itself stays subscribed.
        subscriptionsMap.remove(key);
    }

    public synchronized void clearSubscriptions()
    {
        try
        {
            for (Subscription subscription : subscriptionsMap.values())
                subscription.unsubscribe();

            // Skipped if iteration throws ConcurrentModificationException, so after a partial
            // unsubscribe the map keeps all its entries.
            subscriptionsMap.clear();
        }
        catch (ConcurrentModificationException e)
        {
            Timber.e("Errore durante la pulizia di tutte le subscription %s", e.getLocalizedMessage());
        }
    }
}
