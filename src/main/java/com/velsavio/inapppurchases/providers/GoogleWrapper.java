/*
 * Connects Google Play billing, through IabHelper, to MCInAppPurchases under the "Google" key.
 * init builds the helper, registers with the activity so that activity results reach the helper,
 * and starts setup. A successful setup triggers an inventory query whose result sets prices and
 * ownership. requestPurchase and finishPurchase do their work on the UI thread, either launching a
 * purchase flow or consuming a stored purchase, and the helper callbacks then finish each one. The
 * mHelperReady and mBusy flags gate these calls so that only one purchase or consume runs at a
 * time, and purchase JSON and signatures are kept in preferences keyed by SKU.
 */
package com.velsavio.inapppurchases.providers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.googlebilling.IabHelper;
import com.velsavio.googlebilling.IabResult;
import com.velsavio.googlebilling.Inventory;
import com.velsavio.googlebilling.Purchase;
import com.velsavio.googlebilling.SkuDetails;
import com.velsavio.inapppurchases.MCInAppPurchases;
import com.velsavio.inapppurchases.ProviderWrapper;

import java.util.List;

public class GoogleWrapper extends AbstractActivityListener implements
        ProviderWrapper,
        IabHelper.OnIabSetupFinishedListener,
        IabHelper.QueryInventoryFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnConsumeFinishedListener {


    private static final String TAG = GoogleWrapper.class.getSimpleName();

    private IabHelper mHelper;

    /**
     * Set only after a successful setup; until then purchase and consume requests are refused.
     */
    private boolean mHelperReady;

    /**
     * True from the launch of a purchase flow or consume until its callback; any request made in
     * that window is refused.
     */
    private boolean mBusy;

    private ProgressDialog mProgressDialog;

    private List< String > _inAppSkus;

    private String _publicKey;

    private VelsavioAndroidActivity _activity = null;

    /**
     * Holds the SKU of the latest purchase request, which is used when the purchase callback gives
     * no Purchase object.
     */
    private String lastProductId = "";


    public GoogleWrapper( VelsavioAndroidActivity activity, String publicKey, List< String > inAppSkus ) {

        _activity = activity;
        _publicKey = publicKey;
        _inAppSkus = inAppSkus;
    }

    public void init() {

        // Each init call resets both flags and builds a new helper.
        mHelperReady = false;
        mBusy = false;

        Log.d( TAG, "Creating IAB helper." );
        mHelper = new IabHelper( _activity, _publicKey );
        mHelper.enableDebugLogging( false );

        // This registration lets onActivityResult below receive the purchase flow's result.
        _activity.addListener( this );

        Log.d( TAG, "Starting setup." );
        mHelper.startSetup( this );
    }

    @Override
    public void onIabSetupFinished( IabResult result ) {

        Log.d( TAG, "Setup finished." );

        if ( !result.isSuccess() ) {
            complain( "Problem setting up in-app billing: " + result );
        } else {
            mHelperReady = true;
            Log.d( TAG, "Setup successful. Querying inventory." );
            // Passing true asks the helper for SKU details as well, which syncInventory needs for
            // prices.
            mHelper.queryInventoryAsync(true, _inAppSkus, this );
        }
    }

    @Override
    public void onQueryInventoryFinished( IabResult result, Inventory inventory ) {

        // On failure nothing is synced and no data-changed signal goes out.
        if ( result == null || result.isFailure() ) {
            complain( "Failed to query inventory: " + result );
            return;
        }

        Log.d( TAG, "Query inventory was successful." );

        syncInventory( inventory );

        Log.d( TAG, "Initial inventory query finished." );

        MCInAppPurchases.signalOnDataChanged();
    }

    /**
     * For each SKU that has details, an owned purchase stores its JSON and signature and marks the
     * SKU owned. A SKU that the store does not show as owned but that is owned locally is consumed
     * locally, so local state follows the store. For SKU "gold", the keys are "gold_DATA_UNIQUE"
     * and "gold_SIGNATURE_UNIQUE". Price, currency code and micro amount are set for every SKU
     * either way.
     */
    private void syncInventory( Inventory inventory ) {

        SharedPreferences settingsExtra = _activity.getSharedPreferences( "INAPP_PURCHASED_OWNED_EXTRAv3", 0 );
        SharedPreferences.Editor editorExtra = settingsExtra.edit();

        for ( SkuDetails s : inventory.getAllSkuDetails()) {

            final String productId = s.getSku();

            Purchase p = ( inventory.hasPurchase( productId ) ) ? inventory.getPurchase( productId ) : null;

            // purchase state 0: purchased
            boolean owned = ( p != null && p.getPurchaseState() == 0 ) ? true : false;

            if ( owned ) {

                editorExtra.putString( productId + "_DATA_UNIQUE", p.getOriginalJson() );
                editorExtra.putString( productId + "_SIGNATURE_UNIQUE", p.getSignature() );

                MCInAppPurchases.updateItemOwned( "Google", productId, false );
            }
            else {
                if ( MCInAppPurchases.isItemOwned( "Google", productId ) ) {
                    MCInAppPurchases.consumeItem( "Google", productId );
                }
            }

            MCInAppPurchases.setItemPrice( "Google", productId, s.getPrice() );
            MCInAppPurchases.setItemCurrencyCode( "Google", productId, s.getPriceCurrencyCode() );
            MCInAppPurchases.setItemPriceAmountMicros( "Google", productId, s.getPriceAmountMicros() );
        }

        // A single commit after the loop writes the entries for all SKUs together.
        editorExtra.commit();
    }

    public void requestPurchase( final String productId ) {

        Log.i( TAG, "requestPurchase " + productId );

        // The checks and the launch all run on the UI thread, so the flags are read and set there.
        _activity.queueEvent( ThreadingContext.UiThread, new Runnable( ) {

            public void run() {

                if ( !mHelperReady || mBusy ) {

                    Log.w( TAG, "requestPurchase is busy " + productId  );

                    // A refused request is reported at once as SERVER_FAILURE with empty data.
                    MCInAppPurchases.signalOnPurchaseResponse( MCInAppPurchases.SERVER_FAILURE, productId, "", "" );
                }
                else {

                    lastProductId = productId;

                    // An item already owned locally is not bought again; instead the stored JSON
                    // and signature are returned as a success, or empty strings if nothing was
                    // stored.
                    if ( MCInAppPurchases.isItemOwned( "Google", productId ) ){

                        Log.i( TAG, "requestPurchaseAct restore: " + productId );

                        SharedPreferences settingsExtra = _activity.getSharedPreferences( "INAPP_PURCHASED_OWNED_EXTRAv3", 0 );

                        final String data = settingsExtra.getString( productId + "_DATA_UNIQUE", "" );
                        final String signature = settingsExtra.getString( productId + "_SIGNATURE_UNIQUE", "" );

                        MCInAppPurchases.signalOnPurchaseResponse( MCInAppPurchases.SUCCESS, productId, data, signature );
                    }
                    else {

                        try {

                            // The flag is set before the launch so the flow counts as running; if
                            // launchPurchaseFlow throws, the catch clears it so that later
                            // requests are not refused.
                            mBusy = true;

                            // 10001 is the request code of this flow, which the helper receives
                            // again through handleActivityResult.
                            mHelper.launchPurchaseFlow( _activity, productId, 10001, GoogleWrapper.this );
                        }
                        catch ( Exception e ) {

                            mBusy = false;

                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onIabPurchaseFinished( IabResult result, Purchase purchase ) {

        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase );

        // Without a Purchase object, the SKU comes from lastProductId and the JSON and signature
        // start out empty.
        final String productId = ( purchase != null ) ? purchase.getSku() : lastProductId;
        String originalJson = ( purchase != null ) ? purchase.getOriginalJson() : "";
        String signature = ( purchase != null ) ? purchase.getSignature() : "";
        // response 7: item already owned
        final boolean alreadyOwned = ( result != null && result.getResponse() == 7 );

        if ( alreadyOwned ){

            complain( "Already owned, so we need to sync inventory again" );

            // A blocking inventory query refreshes ownership and the stored data; any exception is
            // ignored, and the stored data then stays as it was.
            try {

                Inventory inv = mHelper.queryInventory( true, _inAppSkus );
                syncInventory( inv );
            }
            catch ( Exception e ){

            }

            // When the callback carried no receipt data, the stored entries for the SKU fill it
            // in, including any that syncInventory has just saved.
            if ( originalJson.isEmpty() || signature.isEmpty() ){

                SharedPreferences settingsExtra = _activity.getSharedPreferences( "INAPP_PURCHASED_OWNED_EXTRAv3", 0 );

                originalJson = settingsExtra.getString( productId + "_DATA_UNIQUE", "" );
                signature = settingsExtra.getString( productId + "_SIGNATURE_UNIQUE", "" );
            }
        }

        if ( result == null || result.isFailure()) {

            complain( "Error purchasing " + productId + ":" + result );

            // A failure is turned into a success only when the item was already owned and both
            // JSON and signature are now known; in any other case the flow ends here.
            if ( !alreadyOwned || originalJson.isEmpty() || signature.isEmpty() ) {

                // A null Purchase or a canceled one reports CANCELED, while any other failure that
                // has a Purchase reports SERVER_FAILURE.
                mBusy = false;

                // purchase state 1: canceled
                if ( purchase != null && purchase.getPurchaseState() != 1 ) {
                    MCInAppPurchases.signalOnPurchaseResponse( MCInAppPurchases.SERVER_FAILURE, productId, originalJson, signature );
                } else {
                    MCInAppPurchases.signalOnPurchaseResponse( MCInAppPurchases.CANCELED, productId, originalJson, signature );
                }

                return;
            }
            else {

                complain( "Already owned, so treating it as a success" );
            }
        }

        Log.d( TAG, "purchaseFinishedCallback success: " + productId );

        // syncPurchase does nothing when the purchase is null or not in the purchased state, as
        // can happen on the already-owned path.
        syncPurchase(purchase);

        // The busy flag is cleared only after the purchase data has been stored.
        mBusy = false;

        MCInAppPurchases.signalOnPurchaseResponse( MCInAppPurchases.SUCCESS, productId, originalJson, signature );
    }

    private void syncPurchase( Purchase purchase ){

        // Uses the same preference keys as syncInventory, with one commit for each purchase.
        if ( purchase != null && purchase.getPurchaseState() == 0) {

            SharedPreferences settingsExtra = _activity.getSharedPreferences( "INAPP_PURCHASED_OWNED_EXTRAv3", 0 );
            SharedPreferences.Editor editorExtra = settingsExtra.edit();

            final String sku = purchase.getSku();

            editorExtra.putString(sku + "_DATA_UNIQUE", purchase.getOriginalJson());
            editorExtra.putString(sku + "_SIGNATURE_UNIQUE", purchase.getSignature());
            editorExtra.commit();

            MCInAppPurchases.updateItemOwned("Google", sku, true);
        }
    }

    /**
     * Only consumable items that are owned locally are consumed; any other call does nothing.
     */
    public void finishPurchase( final String productId, boolean consumable ) {

        Log.i( TAG, "finishPurchase " + productId );

        if ( consumable && MCInAppPurchases.isItemOwned( "Google", productId ) ) {

            _activity.queueEvent( ThreadingContext.UiThread, new Runnable( ) {

                public void run() {

                    // When the helper is not ready or is busy, the consume is only logged and
                    // dropped, and no signal is sent back.
                    if ( !mHelperReady || mBusy ) {

                        Log.w(TAG, "requestPurchase is busy " + productId);
                    }
                    else {

                        Log.i(TAG, "requestPurchaseAct restore: " + productId);

                        SharedPreferences settingsExtra = _activity.getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", 0);

                        final String data = settingsExtra.getString(productId + "_DATA_UNIQUE", "");
                        final String signature = settingsExtra.getString(productId + "_SIGNATURE_UNIQUE", "");

                        try {

                            // The purchase is rebuilt from the stored JSON and signature; if
                            // building it or starting the consume throws, the catch clears mBusy
                            // and nothing is consumed.
                            Purchase purchase = new Purchase(data, signature);

                            mBusy = true;

                            mHelper.consumeAsync(purchase, GoogleWrapper.this);
                        }
                        catch (Exception e) {

                            mBusy = false;

                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onConsumeFinished( Purchase purchase, IabResult result ) {

        Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

        // Local ownership is consumed on success or on the not-owned response, and mBusy is
        // cleared whatever the result.
        if ( result.isSuccess() ) {

            Log.d( TAG, "Consumption successful. Provisioning." );
            MCInAppPurchases.consumeItem( "Google", purchase.getSku() );
        }
        else {

            complain( "Error while consuming: " + result );

            // response 8: item not owned
            if ( result.getResponse() == 8 ) {
                MCInAppPurchases.consumeItem( "Google", purchase.getSku() );
            }
        }

        mBusy = false;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {

        Log.d( TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data );

        // Results the helper does not handle are only logged above and need no further handling
        // here.
        if ( mHelper.handleActivityResult(requestCode, resultCode, data )) {

            Log.d( TAG, "onActivityResult handled by IABUtil." );
            return;
        }
    }

    /**
     * Errors are only written to the log under TAG with an "Error: " prefix; nothing is shown to
     * the user.
     */
    private void complain( String message ) {

        Log.e( TAG, "Error: " + message );
    }
}
