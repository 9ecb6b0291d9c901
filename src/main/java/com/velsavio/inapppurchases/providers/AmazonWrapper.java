/*
 * Connects the Amazon in-app purchasing service to MCInAppPurchases under the "Amazon" key. The
 * object registers itself as the purchasing observer, and the service then calls back with item
 * data, purchase results and past receipts. init must run first: it registers, asks for receipts
 * from the beginning and requests data for the configured SKUs. Item prices and ownership are
 * written into MCInAppPurchases as the responses arrive. Purchase results are posted to the GL
 * thread through the activity's event queue.
 */
package com.velsavio.inapppurchases.providers;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.inapppurchases.MCInAppPurchases;
import com.velsavio.inapppurchases.ProviderWrapper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AmazonWrapper extends BasePurchasingObserver implements ProviderWrapper {

    private Set< String > _inAppSkus;

    private VelsavioAndroidActivity _activity = null;


    /**
     * Holds the last item map the service returned; it is null until the first onItemDataResponse
     * and is replaced by each later response.
     */
    private Map<String, Item> itemData = null;


    public AmazonWrapper( VelsavioAndroidActivity activity, List< String > inAppSkus ) {
        super( activity );

        _activity = activity;
        // The list is copied into a HashSet, so duplicate SKUs are requested only once and later
        // changes to the caller's list do not reach this wrapper.
        _inAppSkus = new HashSet< String >( inAppSkus );
    }

    public void init(){

        // Registration comes before the two requests so that their responses reach this observer's
        // callbacks.
        PurchasingManager.registerObserver( this );

        // Offset.BEGINNING asks for every past receipt, not only those after a saved offset; they
        // arrive in onPurchaseUpdatesResponse.
        PurchasingManager.initiatePurchaseUpdatesRequest( Offset.BEGINNING );

        PurchasingManager.initiateItemDataRequest( _inAppSkus );
    }

    public void requestPurchase( String itemID ){

        PurchasingManager.initiatePurchaseRequest( itemID );
    }

    public void finishPurchase( String itemID , boolean consumable ) {

    }

    @Override
    public void onItemDataResponse( ItemDataResponse itemDataResponse ) {

        Log.i( "AmazonInAppPurchase", "onItemDataResponse: " + itemDataResponse.toString() );

        itemData = itemDataResponse.getItemData();

        for(Map.Entry<String, Item> entry : itemData.entrySet()) {

            // Each returned item sets its price string under its own SKU, then one data-changed
            // signal follows the loop.
            MCInAppPurchases.setItemPrice( "Amazon", entry.getValue().getSku(), entry.getValue().getPrice() );
        }

        MCInAppPurchases.signalOnDataChanged();
    }

    @Override
    public void onPurchaseResponse( final PurchaseResponse purchaseResponse ) {

        // The receipt is checked for null here, so when there is none the SKU is an empty string,
        // and that is what the failure event reports.
        final String productId = (purchaseResponse.getReceipt() != null ) ? purchaseResponse.getReceipt().getSku() : "";

        Log.i( "AmazonInAppPurchase", "onPurchaseResponse: " + purchaseResponse.getPurchaseRequestStatus().toString() );

        Log.i( "AmazonInAppPurchase", "onPurchaseResponse: " + purchaseResponse.toString() );

        PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();

        // ALREADY_ENTITLED is handled the same as SUCCESSFUL, so buying an entitlement that is
        // already held still reports SUCCESS with its token.
        if ( status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL || status == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED ) {

            final String token = purchaseResponse.getReceipt().getPurchaseToken();
            final String userId = purchaseResponse.getUserId();

            // Only entitlement-type items are marked owned here; other item types are only
            // signalled.
            if ( purchaseResponse.getReceipt().getItemType() == Item.ItemType.ENTITLED ){

                MCInAppPurchases.updateItemOwned( "Amazon", productId, true );
            }

            // The signal is queued to the GL thread instead of being called here, so
            // MCInAppPurchases receives it on that thread.
            _activity.queueEvent( ThreadingContext.GlThread, new Runnable( ) {
                public void run() {
                    MCInAppPurchases.signalOnPurchaseResponse( MCInAppPurchases.SUCCESS, productId, token, userId );
                }
            });
        }
        else {

            Log.d( "AmazonInAppPurchase", "onPurchaseResponse failed: " + productId );

            _activity.queueEvent( ThreadingContext.GlThread, new Runnable( ) {
                public void run() {
                    // Every non-success status becomes SERVER_FAILURE with an empty token and user
                    // id.
                    MCInAppPurchases.signalOnPurchaseResponse( MCInAppPurchases.SERVER_FAILURE, productId, "", "" );
                }
            });
        }
    }

    @Override
    public void onPurchaseUpdatesResponse( PurchaseUpdatesResponse purchaseUpdatesResponse ) {

        switch ( purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus() ) {

            case FAILED:

                Log.v( "AmazonInAppPurchase", "getPurchaseUpdatesRequestStatus :: failed" );
                break;

            case SUCCESSFUL:
            {
                Log.v( "AmazonInAppPurchase", "getPurchaseUpdatesRequestStatus :: successful" );

                for ( Receipt receipt : purchaseUpdatesResponse.getReceipts() ) {

                    Log.v( "AmazonInAppPurchase", String.format( "Receipt: type: %s sku: %s", receipt.getItemType(), receipt.getSku() ) );

                    // Only entitled receipts from the history mark their SKU owned; other receipt
                    // types are only logged.
                    if ( receipt.getItemType() == Item.ItemType.ENTITLED ){

                        MCInAppPurchases.updateItemOwned( "Amazon", receipt.getSku(), false );
                    }
                }

                if ( purchaseUpdatesResponse.isMore() ) {
                    Log.v( "AmazonInAppPurchase", "has more" );
                }
            }
            // SUCCESSFUL has no break and falls through to here, so data-changed is signalled
            // after a successful response and after any status other than FAILED, but not after
            // FAILED.
            default:
                MCInAppPurchases.signalOnDataChanged();
        }
    }
}
