package com.ixvoza.mCare.ui.models

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.lorrania.purchase.config.ChangePlanConfig
import com.lorrania.purchase.config.ChangePlanOfferingProvider
import com.lorrania.purchase.config.ProductOrderCallback
import com.lorrania.purchase.config.StringConsumer
import com.lorrania.purchase.config.StringListener
import com.lorrania.purchase.config.ViewFactory
import com.lorrania.purchase.ui.changeplan.ChangePlanAnalytics
import com.lorrania.purchase.vo.productOrder.ProductOrderData
import com.lorvolix.mva10.changeplan.impl.ChangePlanDataProvider
import com.lorvolix.mva10.changeplan.impl.ChangePlanViewFactory
import com.lorvolix.mva10.changeplan.impl.FisIdListener
import com.lorvolix.mva10.changeplan.impl.ProductOrderCallbacks
import com.lorvolix.mva10.changeplan.impl.UrlCallback
import com.lorvolix.mva10.changeplan.ui.PaymentMethod
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.changeplan.ChangePlanId
import com.ixvoza.mCare.changeplan.ChangePlanRepository
import com.ixvoza.mCare.changeplan.PaymentMethodsDelegate
import com.ixvoza.mCare.changeplan.PinCodeController
import com.ixvoza.mCare.changeplan.PinCodeResendBlockedChangePlan
import com.ixvoza.mCare.changeplan.PinCodeValidationLimitChangePlan
import com.ixvoza.mCare.changeplan.ProductOrderException
import com.ixvoza.mCare.changeplan.ProductSelectorError
import com.ixvoza.mCare.changeplan.ServiceError
import com.ixvoza.mCare.changeplan.ShoppingCartError
import com.ixvoza.mCare.changeplan.SummaryError
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.events.ModelEvent
import com.ixvoza.mCare.model.ActionButton
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.network.ServiceStatus
import com.ixvoza.mCare.utils.arch.ConsumableValue

/**
 * Drives one change-plan journey. It builds the purchase config from the repository and the
 * pin-code controller, and turns journey results into one-shot UI events. Every stream carries a
 * ConsumableValue, so a re-attached screen does not show the same dialog or error twice.
 */
class ChangePlanViewModel(application: Application,
                          session: Session,
                          private val repo: ChangePlanRepository,
                          private val pinCodeManager: PinCodeController) :
  SessionViewModel(application, session) {

  /**
   * These are assigned only in startChangePlan, and reading one before it runs throws
   * UninitializedPropertyAccessException. Calling startChangePlan again replaces all five and
   * builds a fresh config.
   */
  private lateinit var changePlanConfigViewDelegate: ViewFactory
  private lateinit var changePlanConfigAdapter: ChangePlanOfferingProvider
  private lateinit var changePlanConfigJourneyListener: ProductOrderCallback
  private lateinit var changePlanTermsListener: StringConsumer
  private lateinit var changePlanFisIdListener: StringListener

  /**
   * Results arrive through journey callbacks, so every stream is fed with postValue, which may be
   * called from any thread. If two values are posted before the main thread runs, only the later
   * one is delivered.
   */
  private val productOrderLiveData = MutableLiveData<ConsumableValue<ProductOrderData>>()
  private val dialogLiveData = MediatorLiveData<ConsumableValue<ScreenContent>>()
  private val titleLiveData = MediatorLiveData<ConsumableValue<String>>()
  private val errorLiveData = MediatorLiveData<ConsumableValue<ErrorContent>>()
  private val messageLiveData = MediatorLiveData<ConsumableValue<String>>()
  private val snackbarLiveData = MediatorLiveData<ConsumableValue<String>>()
  private val paymentMethodsHolder = PaymentMethodsDelegate()
  /**
   * This is read through the delegate on each access and is nullable. The view factory below gets
   * an empty list in its place.
   */
  private val changePlanPaymentMethods:  List<PaymentMethod>? by paymentMethodsHolder

  fun getMessage(): LiveData<ConsumableValue<String>> = messageLiveData

  fun getDialog(): LiveData<ConsumableValue<ScreenContent>> = dialogLiveData

  fun getError(): LiveData<ConsumableValue<ErrorContent>> = errorLiveData

  fun getSnackbar(): LiveData<ConsumableValue<String>> = snackbarLiveData

  fun startChangePlan(changePlanId: ChangePlanId) {
    // The lambda reads the delegate each time it is called, so the view factory sees payment
    // methods set after this point. A null value becomes an empty list.
    changePlanConfigViewDelegate = ChangePlanViewFactory(SpinnerOverlayFactory, { changePlanPaymentMethods ?: listOf() })
    changePlanTermsListener = UrlCallback { messageLiveData.postValue(ConsumableValue((it))) }
    changePlanFisIdListener = FisIdListener { snackbarLiveData.postValue(ConsumableValue(it)) }
    changePlanConfigAdapter = ChangePlanDataProvider()
    // On success it records the analytics page, posts a ModelEvent for the plan id and campaign
    // context, then publishes the order data. Failures are routed by throwable type and the first
    // matching branch wins, so a type that extends another listed type must come before it.
    changePlanConfigJourneyListener = ProductOrderCallbacks(
            onSuccess = { _, productOrderData ->
              ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Successful Change")
              EventBus.post(ModelEvent(changePlanId.planId, changePlanId.campaignContext))
              productOrderLiveData.postValue(ConsumableValue(productOrderData))
            },
            onFailure = { _, throwable ->
              when(throwable) {
                is ServiceError -> {
                  // Only SRV_SERVICE_EXCEPTION is routed by the code in statusMessage. Every other
                  // status first tries operationResult as a ready-made dialog.
                  when (throwable.serviceResponse.statusCodeEnum) {
                    ServiceStatus.SRV_SERVICE_EXCEPTION -> {
                      // Both sides are compared lowercased, so "DXL-ST-004" from the service
                      // matches "dxl-st-004". A null statusMessage leaves errorCode null. That
                      // matches neither list and no analytics code, and is handled in the
                      // innermost else below.
                      val errorCodeChangePlanExceptionResend = arrayListOf("dxl-st-002".toLowerCase(),"dxl-st-003".toLowerCase(),"dxl-st-004".toLowerCase())
                      val errorCodeChangeModalExceptionResend = arrayListOf("dxl-st-001".toLowerCase(),"dxl-st-005".toLowerCase())
                      val errorCode = throwable.serviceResponse.statusMessage?.toLowerCase()

                      when (errorCode) {
                        "dxl-st-003".toLowerCase() -> ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Validation Code Expired")
                        "dxl-st-002".toLowerCase() -> ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Validation Too Many Code Generations Attempts")
                        "dxl-st-001".toLowerCase() -> ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Validation Too Many Code Validation Attempts")
                        else -> ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Error")
                      }

                      when{
                        // Codes 002, 003 and 004 go to the error stream as plain strings, while
                        // 001 and 005 go to the dialog stream with a single close button. Both
                        // build keys as "texts.mva10.error.exception." + code + ".title",
                        // ".message" or ".button". For example, "dxl-st-003" gives
                        // "texts.mva10.error.exception.dxl-st-003.title".
                        errorCodeChangePlanExceptionResend.contains(errorCode) -> {
                          errorLiveData.postValue(ConsumableValue(ErrorContent(title = LocalizedString("texts.mva10.error.exception." + errorCode + ".title").toString(),
                                  message = LocalizedString("texts.mva10.error.exception." + errorCode + ".message").toString(),
                                  buttonText = LocalizedString("texts.mva10.error.exception." + errorCode + ".button").toString())))
                        }
                        errorCodeChangeModalExceptionResend.contains(errorCode) -> {
                          val data = ScreenContent()
                          data.description = LocalizedString("texts.mva10.error.exception." + errorCode + ".title")
                          data.subDescription = LocalizedString("texts.mva10.error.exception." + errorCode + ".message")
                          val button = ActionButton()
                          button.label = LocalizedString("texts.mva10.error.exception." + errorCode + ".button")
                          button.type = ActionButton.ButtonType.main
                          button.action = ActionButton.ACTION_CLOSE
                          data.buttons = arrayListOf(button)
                          dialogLiveData.postValue(ConsumableValue(data))
                        }
                        else -> {
                          // Any other non-null code still gets the same key-based dialog as 001
                          // and 005. Without a code, throwable.type decides which step's texts are
                          // shown.
                          when {
                            errorCode == null -> {
                              when{
                                // Token creation and validation failures get fixed texts. Any
                                // other type falls back to the title stream with the response's UI
                                // status message.
                                throwable.type =="createToken" -> {
                                  val data = ScreenContent()
                                  data.description = LocalizedString("purchase_change_plan_create_token_request_error_title")
                                  data.subDescription = LocalizedString("purchase_change_plan_create_token_request_error_description")
                                  val button = ActionButton()
                                  button.label = LocalizedString("purchase_change_plan_create_token_request_error_button")
                                  button.type = ActionButton.ButtonType.main
                                  button.action = ActionButton.ACTION_CLOSE
                                  data.buttons = arrayListOf(button)
                                  dialogLiveData.postValue(ConsumableValue(data))
                                }
                                throwable.type == "validateToken" -> {
                                  val data = ScreenContent()
                                  data.description = LocalizedString("purchase_change_plan_validate_token_request_error_title")
                                  data.subDescription = LocalizedString("purchase_change_plan_validate_token_request_error_description")
                                  val button = ActionButton()
                                  button.label = LocalizedString("purchase_change_plan_validate_token_request_error_button")
                                  button.type = ActionButton.ButtonType.main
                                  button.action = ActionButton.ACTION_CLOSE
                                  data.buttons = arrayListOf(button)
                                  dialogLiveData.postValue(ConsumableValue(data))
                                }
                                else -> {
                                  titleLiveData.postValue(ConsumableValue(throwable.serviceResponse.getUiStatusMessage(session)))
                                }
                              }
                            }
                            else -> {
                              val data = ScreenContent()
                              data.description = LocalizedString("texts.mva10.error.exception." + errorCode + ".title")
                              data.subDescription = LocalizedString("texts.mva10.error.exception." + errorCode + ".message")
                              val button = ActionButton()
                              button.label = LocalizedString("texts.mva10.error.exception." + errorCode + ".button")
                              button.type = ActionButton.ButtonType.main
                              button.action = ActionButton.ACTION_CLOSE
                              data.buttons = arrayListOf(button)
                              dialogLiveData.postValue(ConsumableValue(data))
                            }
                          }
                        }
                      }
                    }
                    else -> {
                      // After posting, let returns Unit, which is non-null, so the elvis branch
                      // runs only when operationResult is null.
                      throwable.serviceResponse.operationResult?.let { dialogLiveData.postValue(ConsumableValue(it)) }
                            ?: throwable.serviceResponse.statusMessage?.toLowerCase().let {
                        when (it) {
                          null -> {
                            when{
                              throwable.type =="createToken" -> {
                                val data = ScreenContent()
                                data.description = LocalizedString("purchase_change_plan_create_token_request_error_title")
                                data.subDescription = LocalizedString("purchase_change_plan_create_token_request_error_description")
                                val button = ActionButton()
                                button.label = LocalizedString("purchase_change_plan_create_token_request_error_button")
                                button.type = ActionButton.ButtonType.main
                                button.action = ActionButton.ACTION_CLOSE
                                data.buttons = arrayListOf(button)
                                dialogLiveData.postValue(ConsumableValue(data))
                              }
                              throwable.type == "validateToken" -> {
                                val data = ScreenContent()
                                data.description = LocalizedString("purchase_change_plan_validate_token_request_error_title")
                                data.subDescription = LocalizedString("purchase_change_plan_validate_token_request_error_description")
                                val button = ActionButton()
                                button.label = LocalizedString("purchase_change_plan_validate_token_request_error_button")
                                button.type = ActionButton.ButtonType.main
                                button.action = ActionButton.ACTION_CLOSE
                                data.buttons = arrayListOf(button)
                                dialogLiveData.postValue(ConsumableValue(data))
                              }
                              else -> {
                              titleLiveData.postValue(ConsumableValue(throwable.serviceResponse.getUiStatusMessage(session)))
                            }
                            }
                          }
                          else -> {
                            // This uses the same key pattern as the service-exception codes. The
                            // lowercased message is inserted as is, with no list of known codes.
                            val data = ScreenContent()
                            data.description = LocalizedString("texts.mva10.error.exception." + it + ".title")
                            data.subDescription = LocalizedString("texts.mva10.error.exception." + it + ".message")
                            val button = ActionButton()
                            button.label = LocalizedString("texts.mva10.error.exception." + it + ".button")
                            button.type = ActionButton.ButtonType.main
                            button.action = ActionButton.ACTION_CLOSE
                            data.buttons = arrayListOf(button)
                            dialogLiveData.postValue(ConsumableValue(data))
                          }
                        }
                      }
                    }
                  }
                }
                is ProductSelectorError -> {
                  ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Error")
                  // Code-specific texts are used only for a non-success status that has a message.
                  // A success status or a missing message gets this step's generic
                  // product-selector texts. The summary, shopping cart and product order branches
                  // follow the same rule with their own keys.
                  if (!throwable.serviceResponse.statusCodeEnum.isSuccess() && throwable.serviceResponse.statusMessage != null) {
                    val errorCode = throwable.serviceResponse.statusMessage?.toLowerCase()
                    val data = ScreenContent()
                    data.description = LocalizedString("texts.mva10.error.exception." + errorCode + ".title")
                    data.subDescription = LocalizedString("texts.mva10.error.exception." + errorCode + ".message")
                    val button = ActionButton()
                    button.label = LocalizedString("texts.mva10.error.exception." + errorCode + ".button")
                    button.type = ActionButton.ButtonType.main
                    button.action = ActionButton.ACTION_CLOSE
                    data.buttons = arrayListOf(button)
                    dialogLiveData.postValue(ConsumableValue(data))
                  } else {
                    val data = ScreenContent()
                    data.description = LocalizedString("purchase_change_plan_product_selector_request_error_title")
                    data.subDescription = LocalizedString("purchase_change_plan_product_selector_request_error_description")
                    val button = ActionButton()
                    button.label = LocalizedString("purchase_change_plan_product_selector_request_error_button")
                    button.type = ActionButton.ButtonType.main
                    button.action = ActionButton.ACTION_CLOSE
                    data.buttons = arrayListOf(button)
                    dialogLiveData.postValue(ConsumableValue(data))
                  }
                }
                is SummaryError -> {
                  ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Error")
                  if (!throwable.serviceResponse.statusCodeEnum.isSuccess() && throwable.serviceResponse.statusMessage != null) {
                    val errorCode = throwable.serviceResponse.statusMessage?.toLowerCase()
                    val data = ScreenContent()
                    data.description = LocalizedString("texts.mva10.error.exception." + errorCode + ".title")
                    data.subDescription = LocalizedString("texts.mva10.error.exception." + errorCode + ".message")
                    val button = ActionButton()
                    button.label = LocalizedString("texts.mva10.error.exception." + errorCode + ".button")
                    button.type = ActionButton.ButtonType.main
                    button.action = ActionButton.ACTION_CLOSE
                    data.buttons = arrayListOf(button)
                    dialogLiveData.postValue(ConsumableValue(data))
                  } else {
                    val data = ScreenContent()
                    data.description = LocalizedString("purchase_change_plan_summary_request_error_title")
                    data.subDescription = LocalizedString("purchase_change_plan_summary_request_error_description")
                    val button = ActionButton()
                    button.label = LocalizedString("purchase_change_plan_summary_request_error_button")
                    button.type = ActionButton.ButtonType.main
                    button.action = ActionButton.ACTION_CLOSE
                    data.buttons = arrayListOf(button)
                    dialogLiveData.postValue(ConsumableValue(data))
                  }
                }
                is ShoppingCartError -> {
                  ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Error")
                  if (!throwable.serviceResponse.statusCodeEnum.isSuccess() && throwable.serviceResponse.statusMessage != null) {
                    val errorCode = throwable.serviceResponse.statusMessage?.toLowerCase()
                    val data = ScreenContent()
                    data.description = LocalizedString("texts.mva10.error.exception." + errorCode + ".title")
                    data.subDescription = LocalizedString("texts.mva10.error.exception." + errorCode + ".message")
                    val button = ActionButton()
                    button.label = LocalizedString("texts.mva10.error.exception." + errorCode + ".button")
                    button.type = ActionButton.ButtonType.main
                    button.action = ActionButton.ACTION_CLOSE
                    data.buttons = arrayListOf(button)
                    dialogLiveData.postValue(ConsumableValue(data))
                  } else {
                    val data = ScreenContent()
                    data.description = LocalizedString("purchase_change_plan_shopping_cart_request_error_title")
                    data.subDescription = LocalizedString("purchase_change_plan_shopping_cart_request_error_description")
                    val button = ActionButton()
                    button.label = LocalizedString("purchase_change_plan_shopping_cart_request_error_button")
                    button.type = ActionButton.ButtonType.main
                    button.action = ActionButton.ACTION_CLOSE
                    data.buttons = arrayListOf(button)
                    dialogLiveData.postValue(ConsumableValue(data))
                  }
                }
                is PinCodeResendBlockedChangePlan -> {
                  // The keys here are fixed rather than read from a response. A blocked resend
                  // shows the dxl-st-001 texts as a dialog.
                  ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Validation Too Many Code Generations Attempts")
                  val data = ScreenContent()
                  data.description = LocalizedString("texts.mva10.error.exception.dxl-st-001.title")
                  data.subDescription = LocalizedString("texts.mva10.error.exception.dxl-st-001.message")
                  val button = ActionButton()
                  button.label = LocalizedString("texts.mva10.error.exception.dxl-st-001.button")
                  button.type = ActionButton.ButtonType.main
                  button.action = ActionButton.ACTION_CLOSE
                  data.buttons = arrayListOf(button)
                  dialogLiveData.postValue(ConsumableValue(data))
                }
                is PinCodeValidationLimitChangePlan -> {
                  // The validation limit uses the dxl-st-002 texts. Like the codes sent to
                  // errorLiveData above, it goes to the error stream instead of a dialog.
                  ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Validation Too Many Code Validation Attempts")
                  errorLiveData.postValue(ConsumableValue(ErrorContent(title = LocalizedString("texts.mva10.error.exception.dxl-st-002.title").toString(),
                          message = LocalizedString("texts.mva10.error.exception.dxl-st-002.message").toString(),
                          buttonText = LocalizedString("texts.mva10.error.exception.dxl-st-002.button").toString())))
                }
                is ProductOrderException -> {
                  ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Error")
                  if (!throwable.serviceResponse.statusCodeEnum.isSuccess() && throwable.serviceResponse.statusMessage != null) {
                    val errorCode = throwable.serviceResponse.statusMessage?.toLowerCase()
                    val data = ScreenContent()
                    data.description = LocalizedString("texts.mva10.error.exception." + errorCode + ".title")
                    data.subDescription = LocalizedString("texts.mva10.error.exception." + errorCode + ".message")
                    val button = ActionButton()
                    button.label = LocalizedString("texts.mva10.error.exception." + errorCode + ".button")
                    button.type = ActionButton.ButtonType.main
                    button.action = ActionButton.ACTION_CLOSE
                    data.buttons = arrayListOf(button)
                    dialogLiveData.postValue(ConsumableValue(data))
                  } else {
                    val data = ScreenContent()
                    data.description = LocalizedString("purchase_change_plan_product_order_request_error_title")
                    data.subDescription = LocalizedString("purchase_change_plan_product_order_request_error_description")
                    val button = ActionButton()
                    button.label = LocalizedString("purchase_change_plan_product_order_request_error_button")
                    button.type = ActionButton.ButtonType.main
                    button.action = ActionButton.ACTION_CLOSE
                    data.buttons = arrayListOf(button)
                    dialogLiveData.postValue(ConsumableValue(data))
                  }
                }
                else -> {
                  // An unrecognised throwable gets only a generic session text on the title
                  // stream, with no dialog.
                  ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Error")
                  titleLiveData.postValue(ConsumableValue(session.getLanguageEntry("texts.error.message")))
                }
              }
            })

    // This is set before the config is built, so the repository handed to the builder already
    // holds the chosen plan.
    repo.selectedPlanId = changePlanId.planId
    ChangePlanConfig.Builder()
            .withRepository(repo)
            .withPinCodeManager(pinCodeManager)
            .withViewDelegate(changePlanConfigViewDelegate)
            .withAdapter(changePlanConfigAdapter)
            .withJourneyListener(changePlanConfigJourneyListener)
            .withTermsListener(changePlanTermsListener)
            .withFisIdListener(changePlanFisIdListener)
            .build()
  }

  /**
   * Repository tasks are cancelled and the pin-code receiver is stopped before the base cleanup,
   * so work started for this journey does not outlive the ViewModel.
   */
  override fun onCleared() {
    repo.cancelTasks()
    pinCodeManager.stopReceiver()
    super.onCleared()
  }

  fun getTitle(): LiveData<ConsumableValue<String>> = titleLiveData

  fun getProductOrder(): LiveData<ConsumableValue<ProductOrderData>> = productOrderLiveData
}
