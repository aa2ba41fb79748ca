/*
 * Loads product catalog data through backend requests and caches it in the Session singleton,
 * answering from the cache when it can. loadHighlights, loadProducts and loadCategoryItems first
 * check Session; on a hit they call the caller's listener synchronously and return true. Otherwise
 * they build a request for the product type, submit it through execute and return false, and the
 * results arrive through callbacks that store them in Session before passing them on. Every
 * submitted task runs in the TaskGroup given to create and is also tracked in pendingCalls until
 * it completes, so cancelAll can cancel both the group and each tracked task. clearProduct and
 * clearCategory store null over cached sections.
 */
package com.ixvoza.mCare.ui.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.model.ProductGroup;
import com.ixvoza.mCare.model.ProductInfo;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.ScreenContent;
import com.ixvoza.mCare.model.SubscriptionOffer;
import com.ixvoza.mCare.model.requests.AddonDetailRequest;
import com.ixvoza.mCare.model.requests.AddonsListRequest;
import com.ixvoza.mCare.model.requests.GroupedTariffPlansRequest;
import com.ixvoza.mCare.model.requests.HighlightsRequest;
import com.ixvoza.mCare.model.requests.IotOfferRequest;
import com.ixvoza.mCare.model.requests.IotOffersListRequest;
import com.ixvoza.mCare.model.requests.ProductInfoRequest;
import com.ixvoza.mCare.model.requests.PromotionDetailRequest;
import com.ixvoza.mCare.model.requests.PromotionsListRequest;
import com.ixvoza.mCare.model.requests.SessionAwareRequest;
import com.ixvoza.mCare.model.requests.SupplementaryServiceDetailRequest;
import com.ixvoza.mCare.model.requests.SupplementaryServicesListRequest;
import com.ixvoza.mCare.model.responses.ActivatedProductsResponse;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.model.responses.HighlightsResponse;
import com.ixvoza.mCare.model.responses.OtpAuthResponse;
import com.ixvoza.mCare.model.responses.ResultsResponse;
import com.ixvoza.mCare.model.responses.ShortProductsResponse;
import com.ixvoza.mCare.model.responses.TariffDetailsResponse;
import com.ixvoza.mCare.model.types.ActivationType;
import com.ixvoza.mCare.model.types.OfferType;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.network.ServiceStatus;
import com.ixvoza.mCare.ui.base.BaseScreen;
import com.ixvoza.mCare.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Service for loading product details. Works on an execution group so all pending
 * requests are cancelled on {@link ProductService#cancelAll()}.
 */
@Deprecated
public class ProductService {
	
	/**
	 * Must be set, through create or setExecutor, before execute or cancelAll are used. execute
	 * submits into this group and cancelAll cancels it.
	 */
	private TaskGroup executor;

	/**
	 * Listener interface for loading products.
	 */
	public interface ProductCallback {

		/**
		 * Called when products have been loaded correctly.
		 *
		 * @param products list of result products
		 */
		void onProducts(List<Product> products);

		/**
		 * Called when an error happens while loading products.
		 * <p>
		 * If available, an error code, error message and content
		 * are provided to display the correct error message to
		 * the end user.
		 *
		 * @param status error
		 * @param message service error message
		 * @param screenContent error screen contents
		 */
		void onFailure(@NonNull ServiceStatus status, @Nullable String message, @Nullable ScreenContent screenContent);

	}
	
	public interface ProductListener {
		
		void onActivated(List<Product> activated, List<Product> extras);
		
		void onTariffs(List<ProductGroup> tariffs);
		
		void onError(ServiceStatus status, String errorMessage);
	}
	
	/**
	 * The public way to obtain a service with its TaskGroup already set.
	 */
	public static ProductService create(TaskGroup group) {
		ProductService service = new ProductService();
		service.setExecutor(group);
		return service;
	}
	
	private ServiceCallTask.ServiceCallListener<ShortProductsResponse> createProductCallback(final ProductType partType, final String containerId, final String id,
			final ProductCallback callback) {
		return new ServiceCallTask.ServiceCallListener<ShortProductsResponse>() {
			@Override
			public void onServiceCallResult(ServiceCallTask<ShortProductsResponse> task, ShortProductsResponse result) {
				// The Session's per-request product cache is updated only on a success status. The
				// section list is stored and the callback invoked whatever the status.
				if (result.getStatusCodeEnum().isSuccess()) {
					Session.getInstance().updateProductList(partType, containerId, id, result);
				}
				// Provide product information to the Session.
				storeProducts(containerId, result.getShortProducts());

				// Give back the results to whoever started this task.
				callback.onProducts(result.getShortProducts());
			}
		};
	}
	
	/**
	 * Raw-typed error adapter that turns any failed response into ProductCallback.onFailure. It
	 * passes the response's status enum, its message, and its operation result as the screen
	 * content.
	 */
	private ServiceCallTask.ServiceCallListener wrapStatusCallback(final ProductCallback callback) {
		return new ServiceCallTask.ServiceCallListener() {
			
			@Override
			public void onServiceCallResult(ServiceCallTask task, BaseResponse o) {
				callback.onFailure(o.getStatusCodeEnum(), o.getStatusMessage(), o.getOperationResult());
			}
		};
	}
	
	/**
	 * Lets loadOffers accept a null result callback: in that case the result is dropped instead of
	 * forwarded.
	 */
	private ServiceCallTask.ServiceCallListener wrapResultCallback(final ServiceCallTask.ServiceCallListener<TariffDetailsResponse> callback) {
		return new ServiceCallTask.ServiceCallListener<TariffDetailsResponse>() {
			@Override
			public void onServiceCallResult(ServiceCallTask task, TariffDetailsResponse o) {
				if (callback != null)
					callback.onServiceCallResult(task, o);
			}
		};
	}

	/**
	 * Sets the internal {@link TaskGroup} so all tasks started
	 * with this object can be cancelled using {@link TaskGroup#cancelAll()}.
	 *
	 * @param group execution group
	 */
	protected void setExecutor(TaskGroup group) {
		executor = group;
	}

	/**
	 * Starts the request within the task group previously set
	 * by {@link ProductService#setExecutor(TaskGroup)} and keeps track of it until it completes.
	 *
	 * @param request request object
	 * @return task wrapping the request
	 */
	protected ServiceCallTask execute(SessionAwareRequest request) {
		// The task is tracked after submission under the pendingCalls lock, the same lock that
		// cancelListener and cancelAll take, so the list is never changed concurrently.
		ServiceCallTask task = TaskExecutor.getDefault().submitRequestInGroup(request, executor);
		synchronized (pendingCalls) {
			pendingCalls.add(task);
		}
		// Registers cancelListener so the task leaves pendingCalls once it completes.
		task.addOnCompletedListenerWithRef(cancelListener, true);
		
		return task;
	}

	/**
	 * Iterates products recursively and forgets then by setting null product lists.
	 *
	 * @param productId product id to forget
	 */
	private void clearProduct(String productId) {
		// Clears depth-first: each child product listed in this product's section is cleared
		// before the product's own section is set to null. Entries whose id equals productId are
		// skipped, so a section that lists itself does not recurse on itself.
		List<Product> products = Session.getInstance().getSection(productId);
		if (products != null) {
			for (Product product : products) {
				if (!productId.equals(product.getProductID())) {
					clearProduct(product.getProductID());
				}
			}
		}
		storeProducts(productId, null);
	}
	
	private void storeProducts(String containerId, List<Product> products) {
		Session.getInstance().putSectionList(containerId, products);
	}
	
	private void storeActivatedProducts(String type, List<Product> products, List<Product> extras) {
		// Extras are kept under state false and activated products under state true. This matches
		// the getSectionList(type, true/false) reads in loadCategoryItems and clearCategory.
		Session.getInstance().putSectionListForState(type, extras, false);
		Session.getInstance().putSectionListForState(type, products, true);
	}
	
	private ServiceCallTask.ServiceCallListener<OtpAuthResponse> createActivatedCallback(final String type, final ProductListener listener) {
		return new ServiceCallTask.ServiceCallListener<OtpAuthResponse>() {
			
			@Override
			public void onServiceCallResult(ServiceCallTask<OtpAuthResponse> task, OtpAuthResponse result) {
				
				// A response with neither activated products nor extra containers is reported as
				// an error with its status and message, and nothing is cached.
				if (ListUtils.isEmpty(result.getActivatedProducts()) && ListUtils.isEmpty(result.getPlanExtraContainers())) {
					listener.onError(result.getStatusCodeEnum(), result.getStatusMessage());
				} else {
					storeActivatedProducts(type, result.getActivatedProducts(), result.getPlanExtraContainers());
					listener.onActivated(result.getActivatedProducts(), result.getPlanExtraContainers());
				}
			}
		};
	}
	
	private ServiceCallTask.ServiceCallListener<ResultsResponse> createTariffCallback(final ProductListener listener) {
		return new ServiceCallTask.ServiceCallListener<ResultsResponse>() {
			@Override
			public void onServiceCallResult(ServiceCallTask<ResultsResponse> task, ResultsResponse result) {
				if (result.getResults() != null) {
					for (ProductGroup productGroup : result.getResults()) {
						if (productGroup.getPlansList() != null) {
							// Each plan is stamped with the tariff type name before the groups are
							// cached with setBanners. loadCategoryItems reads that cache back
							// through getBanners.
							for (Product p : productGroup.getPlansList()) {
								p.setType(ProductType.TARIFF.getResponseName());
							}
						}
					}
				}
				
				Session.getInstance().setBanners(result.getResults());
				listener.onTariffs(result.getResults());
			}
		};
	}
	
	private ServiceCallTask.ServiceCallListener<BaseResponse> createStatusCallback(final ProductListener listener) {
		return new ServiceCallTask.ServiceCallListener<BaseResponse>() {
			@Override
			public void onServiceCallResult(ServiceCallTask<BaseResponse> task, BaseResponse result) {
				// Used as the error listener for loadCategoryItems; it forwards the status and
				// message to onError.
				listener.onError(result.getStatusCodeEnum(), result.getStatusMessage());
			}
		};
	}
	
	private ServiceCallTask.ServiceCallListener<ActivatedProductsResponse> createPlanCallback(final String type, final ProductListener listener) {
		return new ServiceCallTask.ServiceCallListener<ActivatedProductsResponse>() {
			@Override
			public void onServiceCallResult(ServiceCallTask<ActivatedProductsResponse> task, ActivatedProductsResponse result) {
				// Unlike createActivatedCallback, this callback caches and reports the lists even
				// when both are empty.
				storeActivatedProducts(type, result.getActivatedProducts(), result.getPlanExtraContainers());
				
				listener.onActivated(result.getActivatedProducts(), result.getPlanExtraContainers());
			}
		};
		
	}
	
	// region Cancellation groups.
	/**
	 * Cancels all currently running tasks.
	 */
	public void cancelAll() {
		// The group is cancelled first. Then each tracked task is cancelled with interruption
		// allowed, and the tracking list is emptied.
		executor.cancelAll();
		synchronized (pendingCalls) {
			for (TaskFuture task : pendingCalls) {
				task.cancel(true);
			}
			pendingCalls.clear();
		}
	}
	
	// endregion
	
	public Product toProduct(ProductInfo productInfo) {
		// Fields without a separate source are duplicated: the description fills both the short
		// and the long description, and the image URL fills both the image and the thumbnail.
		Product product = new Product();
		product.setProductID(productInfo.getId());
		product.setProductName(productInfo.getName());
		product.setShortName(productInfo.getShortName());
		product.setDescription(productInfo.getDescription());
		product.setLongDescription(productInfo.getDescription());
		product.setSubscriptionPrice(productInfo.getSubscriptionPrice());
		product.setProductImageUrl(productInfo.getImageUrl());
		product.setProductImageThumbUrl(productInfo.getImageUrl());
		product.setType(productInfo.getClassNameEnum().getResponseName());
		
		SubscriptionOffer subscriptionOffer = new SubscriptionOffer();
		// A missing activation type becomes ActivationType._UNKNOWN, so toString() always has an
		// enum to read from.
		ActivationType activationType = productInfo.getActivationType() != null ? productInfo.getActivationType() : ActivationType._UNKNOWN;
		subscriptionOffer.setActivationtype(activationType.toString());
		subscriptionOffer.setDetailactivationtype(productInfo.getActivationTypeDetail());
		product.setCharacteristics(subscriptionOffer);
		
		if (product.getCharacteristics().getActivationtype() != null) {
			product.setSubscribable(Boolean.TRUE);
			product.setSubscribed(Boolean.FALSE);
		}
		
		return product;
	}
	
	public void clearCategory(ProductType type) {
		// Recursively clears every product cached under either state of the category, then stores
		// null for both category lists. Tariff banners are not touched here.
		List<Product> activated = Session.getInstance().getSectionList(type.toString(), true);
		if (activated != null) {
			for (Product product : activated) {
				clearProduct(product.getProductID());
			}
		}
		List<Product> extras = Session.getInstance().getSectionList(type.toString(), false);
		if (extras != null) {
			for (Product product : extras) {
				clearProduct(product.getProductID());
			}
		}
		Session.getInstance().putSectionListForState(type.toString(), null, true);
		Session.getInstance().putSectionListForState(type.toString(), null, false);
	}
	
	public boolean loadHighlights(BaseScreen context, OfferType offerType, ServiceCallTask.ServiceCallListener listener) {
		// The lower-cased offer type name keys both the Session history lookup and the request's
		// feature type.
		String key = offerType.toString().toLowerCase();
		List<ProductInfo> cached = Session.getInstance().getHistory(key);
		if (cached != null) {
			// A cache hit is wrapped in a new HighlightsResponse and delivered synchronously with
			// a null task, so listeners must not rely on the task argument.
			HighlightsResponse response = new HighlightsResponse();
			response.setStatusCode(0);
			response.setHighlights(cached);
			listener.onServiceCallResult(null, response);
			return true;
		}
		else {
			SessionAwareRequest request = new HighlightsRequest(context);
			((HighlightsRequest) request).setFeatureType(key);
			ServiceCallTask<HighlightsResponse> task = execute(request);
			// The same listener receives both success and error results.
			task.setErrorListener(listener);
			task.setResultListener(listener);
		}
		return false;
	}
	
	public void loadOffers(BaseScreen context, final ServiceCallTask.ServiceCallListener<TariffDetailsResponse> callback, ServiceCallTask.ServiceCallListener errorCallback) {
		SessionAwareRequest request = new ProductInfoRequest(context);
		final ServiceCallTask task = execute(request);
		task.setErrorListener(errorCallback);
		task.setResultListener(wrapResultCallback(callback));
	}
	
	/**
	 * Returns true when a cached response answered synchronously, and false once a request was
	 * submitted. A null type returns false without calling the callback.
	 */
	public boolean loadProducts(BaseScreen context, ProductType type, String containerId, String typeIds, final ProductCallback callback) {
		if (type == null) {
			return false;
		}
		
		// Try to get existing products from the Session.
		ShortProductsResponse result = Session.getInstance().getCachedResponse(type, containerId, typeIds);

		SessionAwareRequest request = null;

		if (result != null) {
			// Store products in the Session (if not already stored).
			storeProducts(containerId, result.getShortProducts());
			
			// Return existing products.
			callback.onProducts(result.getShortProducts());
			return true;
		} else {
			// Only ADDON, PROMOTION, SUPPLEMENTARY_SERVICE and IOT_OFFERS have detail requests;
			// any other type, TARIFF for instance, reaches the RuntimeException below. The last
			// constructor argument is true exactly when typeIds is null.
			switch (type) {
				case ADDON:
					request = new AddonDetailRequest(context, containerId, typeIds == null);
					break;
				case PROMOTION:
					request = new PromotionDetailRequest(context, containerId, typeIds == null);
					break;
				case SUPPLEMENTARY_SERVICE:
					request = new SupplementaryServiceDetailRequest(context, containerId, typeIds == null);
					break;
				case IOT_OFFERS:
					request = new IotOfferRequest(context, containerId, typeIds == null);
					break;
			}

			if (request == null) {
				throw new RuntimeException();
			}
			ServiceCallTask task = execute(request);
			// Results update the Session before reaching the callback. Errors go to onFailure
			// through wrapStatusCallback.
			task.setResultListenerWithRetention(createProductCallback(type, containerId, typeIds, callback), true);
			task.setErrorListenerWithRetention(wrapStatusCallback(callback), true);
		}
		return false;
	}
	
	public boolean loadCategoryItems(BaseScreen context, ProductType type, ProductListener listener) {
		List<Product> activatedProducts = Session.getInstance().getSectionList(type.toString(), true);
		List<Product> extraProducts = Session.getInstance().getSectionList(type.toString(), false);
		List<ProductGroup> tariffs = Session.getInstance().getBanners();
		
		// Tariffs count as cached when the banner list exists. Other types count as cached when
		// either the activated or the extras list exists, so one of the lists passed to
		// onActivated can be null.
		boolean cached = false;
		if (type == ProductType.TARIFF) {
			cached = tariffs != null;
		} else {
			cached = activatedProducts != null || extraProducts != null;
		}
		
		if (cached) {
			if (type == ProductType.TARIFF) {
				listener.onTariffs(tariffs);
			} else {
				listener.onActivated(activatedProducts, extraProducts);
			}
			return true;
		} else {
			ServiceCallTask.ServiceCallListener callback = null;
			SessionAwareRequest request = null;
			// ADDON uses the activated callback, which reports empty results as errors. PROMOTION,
			// SUPPLEMENTARY_SERVICE and IOT_OFFERS use the plan callback, and TARIFF uses the
			// tariff callback. Any other type leaves request null and throws below.
			switch (type) {
				case ADDON:
					request = new AddonsListRequest(context);
					callback = createActivatedCallback(type.toString(), listener);
					break;
				case PROMOTION:
					request = new PromotionsListRequest(context);
					callback = createPlanCallback(type.toString(), listener);
					break;
				case SUPPLEMENTARY_SERVICE:
					request = new SupplementaryServicesListRequest(context);
					callback = createPlanCallback(type.toString(), listener);
					break;
				case TARIFF:
					request = new GroupedTariffPlansRequest(context);
					callback = createTariffCallback(listener);
					break;
				case IOT_OFFERS:
					request = new IotOffersListRequest(context);
					callback = createPlanCallback(type.toString(), listener);
					break;
			}
			if (request == null) {
				throw new RuntimeException();
			}
			ServiceCallTask task = execute(request);
			task.setResultListenerWithRetention(callback, true);
			task.setErrorListenerWithRetention(createStatusCallback(listener), true);
		}
		
		return false;
	}
	
	/**
	 * Field initializers run in textual order, but this listener reads pendingCalls only when a
	 * task completes, by which time the list below exists.
	 */
	TaskFuture.OnCompletedListener cancelListener = new TaskFuture.OnCompletedListener() {
		
		@Override
		public void onTaskCompleted(final TaskFuture task, Object result) {
			synchronized (pendingCalls) {
				pendingCalls.remove(task);
			}
		}
	};
	/**
	 * Holds tasks submitted through execute that have not yet completed. Every access is guarded
	 * by synchronizing on the list itself.
	 */
	private List<TaskFuture> pendingCalls = new ArrayList<>();
}
