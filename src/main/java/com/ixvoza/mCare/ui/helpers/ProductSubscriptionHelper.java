/*
 * Sends product subscription changes to the backend and reports each outcome through a
 * ChangeListener. subscribe sends tariffs as a ChangeTariffRequest and add-ons and all other
 * products as a ManageProductRequest; add-ons also carry a confirmation flag when the action is
 * ADD. Every request is submitted into one TaskGroup, so cancel() stops them together. The most
 * recent callback is kept in a single field read by all four response listeners, so a newer
 * request redirects results still pending from older ones. Static helpers turn a response or
 * product type into user text through Session string keys.
 */
package com.ixvoza.mCare.ui.helpers;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.model.PegaCampaignContext;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.requests.ChangeTariffRequest;
import com.ixvoza.mCare.model.requests.ManageProductRequest;
import com.ixvoza.mCare.model.requests.PegaDetailsRequest;
import com.ixvoza.mCare.model.responses.ProductChangeResponse;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.ui.base.BaseScreen;
import com.ixvoza.mCare.utils.StringUtils;

import java.util.List;

/**
 * Tool class to perform selected product subscription actions.
 */
public final class ProductSubscriptionHelper {
    /**
     * Groups every submitted task so cancel() can stop them all at once.
     */
    private TaskGroup tracker;
    /**
     * Overwritten by each execute method and read by every result and error listener at call time.
     */
    private ChangeListener listener;

    public ProductSubscriptionHelper() {
        tracker = new TaskGroup();
    }

    /**
     * Cancel current subscription tasks
     */
    public void cancel() {
        // Cancels the tasks only; the stored listener stays set.
        this.tracker.cancelAll();
    }

    /**
     * Perform a product subscription action.
     *
     * @param view            Screen from which the request is issued
     * @param product         Product subject of the change action
     * @param action          performed action
     * @param force           True to force the subscription
     * @param pegaCampaignCtx PegaCampaignContext if any
     * @param callback        Callback object to receive information about request status
     */
    public void subscribe(BaseScreen view, Product product, ProductAction action, boolean force, PegaCampaignContext pegaCampaignCtx, ChangeListener callback, boolean isConfirmation) {
        // Tariff requests ignore action, force and isConfirmation. isConfirmation is used only for
        // ADDON products.
        if (product.getTypeEnum() == ProductType.TARIFF) {
            executeTariffRequest(view, product, pegaCampaignCtx, callback);
        } else if (product.getTypeEnum() == ProductType.ADDON) {
            executeAddonRequest(view, product, action, force, pegaCampaignCtx, callback, isConfirmation);
        } else {
            executeProductRequest(view, product, action, force, pegaCampaignCtx, callback);
        }
    }

    private void executeProductRequest(BaseScreen view, Product product, ProductAction action, boolean forceAdd, PegaCampaignContext pegaCampaignCtx, ChangeListener callback) {
        ManageProductRequest request = new ManageProductRequest(view);
        request.setProductId(product.getProductID());
        // The product type goes out as its upper-cased request name, and the action as the
        // upper-cased enum name ADD or DELETE.
        request.setProductType(product.getTypeEnum().getRequestName().toUpperCase());
        request.setAction(action.toString().toUpperCase());
        request.setForceSubscribe(forceAdd);
        if (pegaCampaignCtx != null) request.setPegaDetails(pegaCampaignCtx.getDetails());
        // The listener is stored before the task is submitted, replacing any earlier callback.
        this.listener = callback;
        ServiceCallTask task = TaskExecutor.getDefault().submitRequestInGroup(request, this.tracker);
        task.setResultListener(changeResultCallback);
        task.setErrorListener(addResultCallback);
    }

    private void executeTariffRequest(BaseScreen view, Product product, PegaCampaignContext pegaCampaignCtx, ChangeListener callback) {
        // A tariff change is sent with only the product name and ID, plus optional campaign
        // details.
        PegaDetailsRequest request = new ChangeTariffRequest(view, product.getProductName(), product.getProductID());
        if (pegaCampaignCtx != null) request.setPegaDetails(pegaCampaignCtx.getDetails());
        this.listener = callback;
        ServiceCallTask task = TaskExecutor.getDefault().submitRequestInGroup(request, this.tracker);
        // Any result on this path is reported as success without checking isChangeSuccess, and any
        // error is reported as failure.
        task.setResultListener(tariffResultCallback);
        task.setErrorListener(deleteResultCallback);
    }

    /**
     * This method is public, so callers can send an add-on request directly without the type check
     * in subscribe.
     */
    public void executeAddonRequest(BaseScreen view, Product product, ProductAction action,
            boolean forceAdd, PegaCampaignContext pegaCampaignCtx,
            ChangeListener callback, boolean isConfirmation) {
        ManageProductRequest request = new ManageProductRequest(view);
        request.setProductId(product.getProductID());
        request.setProductType(product.getTypeEnum().getRequestName().toUpperCase());
        request.setAction(action.toString().toUpperCase());
        request.setForceSubscribe(forceAdd);
        // The confirmation flag is set only for ADD; on DELETE it is left at whatever
        // ManageProductRequest defaults to.
        if (action == ProductAction.ADD) request.setIsConfirmation(isConfirmation);
        if (pegaCampaignCtx != null) request.setPegaDetails(pegaCampaignCtx.getDetails());
        this.listener = callback;
        ServiceCallTask task = TaskExecutor.getDefault().submitRequestInGroup(request, this.tracker);
        task.setResultListener(changeResultCallback);
        task.setErrorListener(addResultCallback);
    }

    /**
     * Decides the outcome for manage requests. A success flag reports success. Otherwise a
     * conflict is reported only if both lists are non-empty: for example, add ["A"] with remove
     * ["B"] goes to onProductsConflict, but add ["A"] with remove empty goes to onResult(false).
     */
    private ServiceCallTask.ServiceCallListener<ProductChangeResponse> changeResultCallback = new ServiceCallTask.ServiceCallListener<ProductChangeResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask serviceCallTask, ProductChangeResponse data) {
            List<String> addProducts = data.getProductsToAdd();
            List<String> deleteProducts = data.getProductsToRemove();
            if (data.isChangeSuccess()) {
                // operation success
                if (listener != null) listener.onResult(true, data);
            } else if (addProducts != null && addProducts.size() > 0 && (deleteProducts != null && deleteProducts.size() > 0)) {
                // there are products to add and products to remove
                if (listener != null) listener.onProductsConflict(addProducts, deleteProducts);
            } else {
                // any other operation error
                if (listener != null) listener.onResult(false, data);
            }
        }
    };

    /**
     * Error listener for manage requests, which always reports failure with the response data.
     */
    private ServiceCallTask.ServiceCallListener<ProductChangeResponse> addResultCallback = new ServiceCallTask.ServiceCallListener<ProductChangeResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask serviceCallTask, ProductChangeResponse data) {
            if (listener != null) listener.onResult(false, data);
        }
    };

    /**
     * Error listener for tariff requests, which reports failure like addResultCallback.
     */
    private ServiceCallTask.ServiceCallListener<ProductChangeResponse> deleteResultCallback = new ServiceCallTask.ServiceCallListener<ProductChangeResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask serviceCallTask, ProductChangeResponse data) {
            if (listener != null) listener.onResult(false, data);
        }
    };

    /**
     * Result listener for tariff requests, which reports success for any delivered result.
     */
    private ServiceCallTask.ServiceCallListener<ProductChangeResponse> tariffResultCallback = new ServiceCallTask.ServiceCallListener<ProductChangeResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask serviceCallTask, ProductChangeResponse data) {
            if (listener != null) listener.onResult(true, data);
        }
    };

    /**
     * Builds the key "texts.exception.<type text>.<status>" and resolves it with
     * Session.getStringOrKey. For example, type text T and status S give "texts.exception.T.S".
     */
    private static String buildExceptionMessage(ProductType productType, String statusMessage) {
        String pType = ProductType.getProductTypeEnumText(productType);
        String messageMap = "texts.exception." + pType + "." + statusMessage;
        return Session.getInstance().getStringOrKey(messageMap);
    }

    /**
     * For policy or service exceptions with a non-empty status message, the text comes from that
     * message. A policy or service exception with an empty status message skips the change message
     * and falls through to getUiStatusMessage. For any other code, a failed change with a
     * non-empty change message uses that message. Every remaining case uses getUiStatusMessage.
     */
    public static String resolveErrorMessage(Session session, ProductChangeResponse result, ProductType productType) {
        switch (result.getStatusCodeEnum()) {
            case SRV_POLICY_EXCEPTION:
            case SRV_SERVICE_EXCEPTION:
                if (!StringUtils.isEmpty(result.getStatusMessage()))
                    return buildExceptionMessage(productType, result.getStatusMessage());
                break;
            default:
                if (!result.isChangeSuccess() && !StringUtils.isEmpty(result.getChangeMessage())) {
                    return buildExceptionMessage(productType, result.getChangeMessage());
                }
                break;
        }
        return result.getUiStatusMessage(session);
    }

    /**
     * Builds "texts.<button key>.disablesuccess" or "texts.<button key>.subscribesuccess" from the
     * product type's subscribe-button key, then resolves it through Session.
     */
    public static String getSubscriptionResultMessage(ProductType productType, boolean isDisable) {
        String stringId;
        if (isDisable) {
            stringId = String.format("texts.%s.disablesuccess", productType.getProductTypeSubscribeButtonTextKey());
        } else {
            stringId = String.format("texts.%s.subscribesuccess", productType.getProductTypeSubscribeButtonTextKey());
        }
        return Session.getInstance().getStringOrKey(stringId);
    }

    /**
     * For manage requests, each result calls exactly one of these methods. Tariff requests only
     * ever call onResult.
     */
    public interface ChangeListener {
        /**
         * Method is called when the subscription change result is known.
         *
         * @param isSuccess true if the change action was a success
         * @param data      data received after change operation
         */
        void onResult(boolean isSuccess, ProductChangeResponse data);

        /**
         * Method is called when a failed subscription change reports products to add and products to remove
         *
         * @param addProducts    product IDs to add
         * @param removeProducts product IDs to remove
         */
        void onProductsConflict(List<String> addProducts, List<String> removeProducts);
    }

    /**
     * The enum name is upper-cased and sent as the request action.
     */
    public enum ProductAction {
        ADD,
        DELETE
    }
}
