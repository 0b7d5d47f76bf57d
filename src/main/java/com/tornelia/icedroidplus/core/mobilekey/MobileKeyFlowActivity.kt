/*
 * Runs the mobile key flow inside one fragment container, swapping screens as the view model emits
 * state events and as child fragments call back. The state observer turns each state into a
 * fragment swap, a breadcrumb step, a title and the visibility of the create-account label.
 * Fragment callbacks either forward to the view model or push fragments directly, and every back
 * stack change works out the breadcrumbs and title again from the top fragment. Back and up both
 * go through popBackStackOrFinish, which weighs sessionClosed, the top fragment's type and the
 * newest back stack entry name. The flow starts only when the app glue has a credentials provider;
 * otherwise an error dialog finishes the activity.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import com.androidadvance.topsnackbar.TSnackbar
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.fragments.IceModalDialog
import com.tornelia.icedroidplus.core.fragments.ProgressDialogFragment
import com.tornelia.icedroidplus.core.mobilekey.creation.AccountWebViewFragment
import com.tornelia.icedroidplus.core.mobilekey.creation.CreditCardFragment
import com.tornelia.icedroidplus.core.mobilekey.creation.MobileKeyLandingFragment
import com.tornelia.icedroidplus.core.mobilekey.creation.ReservationDetailsFragment
import com.tornelia.icedroidplus.core.mobilekey.creation.ReservationFolioFragment
import com.tornelia.icedroidplus.core.mobilekey.creation.ReservationManualImportFragment
import com.tornelia.icedroidplus.core.mobilekey.creation.ReservationSelectFragment
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.tornelia.icedroidplus.core.utility.IceDescriptions
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.tornelia.icedroidplus.core.utility.Session
import com.tornelia.icedroidplus.core.widget.BreadcrumbsView
import java.net.UnknownHostException

/**
 * Acts as the listener for the landing, account web view, reservation select, manual import,
 * details, folio and info screen fragments, so these report their events here and this activity
 * decides what is shown next.
 */
class MobileKeyFlowActivity
    : AuthenticatedUserActivity(), MobileKeyLandingFragment.MobileKeyLandingFragmentListener,
        AccountWebViewFragment.AccountWebViewFragmentListener,
        ReservationSelectFragment.ReservationSelectFragmentListener,
        ReservationManualImportFragment.ReservationImportFragmentListener,
        ReservationDetailsFragment.ReservationDetailsFragmentListener,
        ReservationFolioFragment.ReservationFolioFragmentListener,
        MobileKeyInfoScreen.MobileKeyInfoScreenListener{

  // Created on first access; onCreate touches it when it registers the state observer, before
  // startFlow is called.
  internal val viewModel by lazy { createViewModel(this) }
  // Each title is looked up by its key on first use and then reused for the life of the activity.
  private val registerTitle by lazy { getIceDescription(this, "registerTitle") }
  private val loginTitle by lazy { getIceDescription(this, "loginTitle") }
  private val reservationsListTitle by lazy { getIceDescription(this, "reservationListTitle") }
  private val reservationDetailsTitle by lazy { getIceDescription(this, "reservationDetailTitle") }
  private val reservationManualImportTitle by lazy {
    getIceDescription(this, "reservationManualImportTitle")
  }
  private val mobileKeyDefaultTitle by lazy { getIceDescription(this, "mobileKeyTitle") }
  private val folioTitle by lazy { getIceDescription(this, "folioTitle") }
  private val iceTheme by lazy { IceThemeUtils(this) }

  // Holds the snackbar shown most recently, so hideSnackBar can dismiss it before another appears
  // or the screen changes; null until the first one.
  private var currentSnackbar: TSnackbar? = null
  // Read from the launch extras; onPrepareOptionsMenu hides the exit and logout items when these
  // are true.
  private var notToShowExitOption = false
  private var notToShowLogoutOption = false
  // Set true after a successful logout and back to false on auth success; while it is true, back
  // and up finish the activity instead of walking back through screens.
  internal var sessionClosed = false
  // Holds the reservation whose key was just created while the success info screen is up;
  // keySuccessScreenOnDismiss reads it and then clears it.
  private var tempReservationId: String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_mobile_key)
    setTheme(IceThemeUtils.propertyTheme)

    // Optional launch extras: a layout to append below the content, and flags that hide the exit
    // and logout menu items.
    intent?.let {
      if (it.hasExtra(EXTRA_ADDITIONAL_LAYOUT_ID)) {
        showAdditionalView(it.getIntExtra(EXTRA_ADDITIONAL_LAYOUT_ID, 0))
      }

      notToShowExitOption = it.getBooleanExtra(EXTRA_NO_EXIT_OPTION, false)
      notToShowLogoutOption = it.getBooleanExtra(EXTRA_NO_LOGOUT_OPTION, false)
    }

    val toolbar: Toolbar = findViewById(R.id.toolbar)
    setSupportActionBar(toolbar)
    val actionBar = supportActionBar
    // The toolbar's own title is moved into the mobileKeyTitle text view and the action bar title
    // is blanked, so only the custom view shows text.
    var toolbarTitle: CharSequence = ""
    if (actionBar != null) {
      // The up arrow shows unless EXTRA_NO_BACK_NAVIGATION is true; a missing intent counts as
      // false.
      actionBar.setDisplayHomeAsUpEnabled(!(intent?.getBooleanExtra(EXTRA_NO_BACK_NAVIGATION, false) ?: false))
      toolbarTitle = actionBar.title ?: ""
    }

    findViewById<TextViewPlus>(R.id.mobileKeyTitle).text = toolbarTitle
    actionBar?.title = ""
    actionBar?.setBackgroundDrawable(iceTheme.colorHeaderBgGradient(this))

    setIceDescriptions()

    // Breadcrumb visibility is set from the view model now and set again on every back stack
    // change.
    showBreadcrumbsIfNeeded()
    supportFragmentManager.addOnBackStackChangedListener {
      showBreadcrumbsIfNeeded()
      // The last fragment in the manager's list is taken as the visible screen; if the list is
      // empty, the title falls back to the default and no breadcrumb branch matches.
      val topFragment = supportFragmentManager.fragments.lastOrNull()
      setToolbarTitle(topFragment)

      // The step follows the top fragment: 1 for the account page, 2 for the list or manual
      // import, 3 for details; the folio hides the breadcrumbs, and any other fragment leaves them
      // unchanged.
      when (topFragment) {
        is ReservationSelectFragment, is ReservationManualImportFragment ->
            findViewById<BreadcrumbsView>(R.id.breadcrumbs).setCurrentStep(2)
        is ReservationDetailsFragment ->
            findViewById<BreadcrumbsView>(R.id.breadcrumbs).setCurrentStep(3)
        is AccountWebViewFragment ->
            findViewById<BreadcrumbsView>(R.id.breadcrumbs).setCurrentStep(1)
        is ReservationFolioFragment -> hideBreadcrumbs()
      }
    }

    // A null event, or an event whose content is already handled, ends the callback early, so each
    // state is acted on at most once.
    viewModel.state.observe(this, Observer { event ->
      val state = event?.getContentIfNotHandled() ?: return@Observer
      when (state) {
        MobileKeyFlowActivityViewModel.MobileKeyActivityState.LandingScreen -> {
          // The landing, auth and login screens start from an empty back stack, so back from them
          // reaches the finish branch of popBackStackOrFinish.
          clearBackStack()
          showFragment(MobileKeyLandingFragment())
          hideBreadcrumbs()
        }
        MobileKeyFlowActivityViewModel.MobileKeyActivityState.AuthScreen -> {
          clearBackStack()
          showFragment(AccountWebViewFragment.buildFragmentForRegistration())
          findViewById<BreadcrumbsView>(R.id.breadcrumbs).setCurrentStep(1)
          findViewById<TextViewPlus>(R.id.mobileKeyTitle).text = registerTitle
          findViewById<TextViewPlus>(R.id.createAccountLabel).visibility = View.VISIBLE
        }
        MobileKeyFlowActivityViewModel.MobileKeyActivityState.LoginScreen -> {
          // Rebuilds the menu so onPrepareOptionsMenu reads the new state and shows or hides
          // logout.
          invalidateOptionsMenu()
          clearBackStack()
          showFragment(AccountWebViewFragment.buildFragmentForLogin())
          findViewById<BreadcrumbsView>(R.id.breadcrumbs).setCurrentStep(1)
          findViewById<TextViewPlus>(R.id.mobileKeyTitle).text = loginTitle
        }
        is MobileKeyFlowActivityViewModel.MobileKeyActivityState.ReservationDetailsScreen -> {
          hideSnackBar()
          // This flag is passed as addToBackStack: details go on the back stack only when opened
          // from the reservation list, and then back pops to the list; otherwise
          // popBackStackOrFinish asks the view model for the list.
          val animate = supportFragmentManager.findFragmentById(R.id.mobileKeyFragment) is ReservationSelectFragment
          showFragment(ReservationDetailsFragment.createForReservationWithId(state.reservationId), animate,
              RESERVATION_DETAILS_FRAGMENT_TAG)
          findViewById<BreadcrumbsView>(R.id.breadcrumbs).setCurrentStep(3)
          findViewById<TextViewPlus>(R.id.mobileKeyTitle).text = reservationDetailsTitle
        }
        MobileKeyFlowActivityViewModel.MobileKeyActivityState.ReservationSelectScreen -> {
          invalidateOptionsMenu()
          showFragment(ReservationSelectFragment())
          findViewById<BreadcrumbsView>(R.id.breadcrumbs).setCurrentStep(2)
          findViewById<TextViewPlus>(R.id.mobileKeyTitle).text = reservationsListTitle
          findViewById<TextViewPlus>(R.id.createAccountLabel).visibility = View.GONE
        }
        MobileKeyFlowActivityViewModel.MobileKeyActivityState.ReservationManualImportScreen -> {
          showFragment(ReservationManualImportFragment())
          findViewById<BreadcrumbsView>(R.id.breadcrumbs).setCurrentStep(2)
          findViewById<TextViewPlus>(R.id.mobileKeyTitle).text = reservationManualImportTitle
          findViewById<TextViewPlus>(R.id.createAccountLabel).visibility = View.GONE
        }
        is MobileKeyFlowActivityViewModel.MobileKeyActivityState.KeyScanningScreen -> {
          // Key scanning runs in its own activity, started on top of this one, which stays open
          // beneath it.
          startActivity(DigitalKeyActivity.startActivityIntent(this, state.reservationId, state.isAssaAbloy, state.roomNumber))
        }
      }
    })

    // With no credentials provider the flow cannot run, so the error dialog is shown. With one,
    // startFlow runs only on a fresh launch, because after recreation the fragment manager
    // restores the screens itself.
    val glue = IceApp.get(this).iceAllatroGlue
    if (glue.credentialsProvider == null) {
      showMobileKeyParamsError()
    } else {
      if (savedInstanceState == null) {
        viewModel.startFlow()
      }
    }
  }

  // The layout is inflated with no parent, so the layout params on its root are not applied, and
  // it is then added to rootLayout.
  private fun showAdditionalView(layoutId: Int) {
    val inflater = LayoutInflater.from(this)
    val btnSendCommand = inflater.inflate(layoutId, null)
    findViewById<LinearLayout>(R.id.rootLayout).addView(btnSendCommand)
  }

  // A new launch intent replaces the stored one and restarts the flow, with the same credentials
  // check as onCreate.
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    setIntent(intent)
    val glue = IceApp.get(this).iceAllatroGlue
    if (glue.credentialsProvider == null) {
      showMobileKeyParamsError()
    } else {
      viewModel.startFlow()
    }
  }

  // Info screens map to an empty title, which keeps the current text; any fragment not listed,
  // null included, gets the default mobile key title.
  private fun setToolbarTitle(topFragment: Fragment?) {
    val title = when (topFragment) {
      is ReservationSelectFragment -> reservationsListTitle
      is ReservationDetailsFragment -> reservationDetailsTitle
      is ReservationManualImportFragment -> reservationManualImportTitle
      is ReservationFolioFragment -> folioTitle
      is MobileKeyInfoScreen -> ""
      else -> mobileKeyDefaultTitle
    }
    if (title.isNotEmpty()) findViewById<TextViewPlus>(R.id.mobileKeyTitle).text = title
  }

  private fun setIceDescriptions() {
    findViewById<TextViewPlus>(R.id.createAccountLabel).text =
        getIceDescription(this, "registrationDescription")
  }

  override fun onBackPressed() {
    popBackStackOrFinish()
  }

  // Shown with commitAllowingStateLoss so it still appears after state is saved; its OK button
  // dismisses it and finishes the activity.
  private fun showMobileKeyParamsError() {
    val errorDialog = IceModalDialog()
    errorDialog.setMessage(getString(R.string.mobile_key_params_error))
    errorDialog.setGrayButton(getString(android.R.string.ok))
    errorDialog.setGrayButtonClickListener(View.OnClickListener {
      errorDialog.dismissAllowingStateLoss()
      finish()
    })

    supportFragmentManager.beginTransaction().apply {
      add(errorDialog, "IceModalDialog")
      commitAllowingStateLoss()
    }
  }

  // Replaces the single container fragment. A back stack entry is named after the fragment's class
  // simple name, or after the tag when that is blank, as for anonymous classes;
  // popBackStackOrFinish compares this name. Without the back stack no change listener fires, so
  // the title is set here.
  private fun showFragment(fragment: Fragment, addToBackStack: Boolean = false,
                           tag: String = MOBILE_KEY_FRAGMENT_TAG) {
    val transaction = supportFragmentManager.beginTransaction()
        .replace(R.id.mobileKeyFragment, fragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
    if (addToBackStack) {
      transaction.addToBackStack(
          fragment::class.java.simpleName.let { if (it.isNotBlank()) it else tag })
    } else {
      setToolbarTitle(fragment)
    }
    transaction.commit()
  }

  // Uses the info screen tag so closeInfoScreen can find the fragment again.
  private fun showInfoScreen(fragment: MobileKeyInfoScreen, addToBackStack: Boolean) {
    hideBreadcrumbs()
    showFragment(fragment, addToBackStack, MobileKeyInfoScreen.TAG)
  }

  // If an info screen is found, it is removed and one back stack entry is popped at once; if the
  // container is then empty, the view model is asked for the reservation list.
  private fun closeInfoScreen() {
    supportFragmentManager.findFragmentByTag(MobileKeyInfoScreen.TAG)?.let {
      supportFragmentManager.beginTransaction().remove(it).commit()
      supportFragmentManager.popBackStackImmediate()
    }
    if (supportFragmentManager.findFragmentById(R.id.mobileKeyFragment) == null) {
      viewModel.showReservationSelectionScreen()
    }
  }

  private fun hideBreadcrumbs() {
    findViewById<BreadcrumbsView>(R.id.breadcrumbs).visibility = View.GONE
  }

  private fun showBreadcrumbsIfNeeded() {
    findViewById<BreadcrumbsView>(R.id.breadcrumbs).visibility =
        if (viewModel.shouldHideBreadcrumbs()) View.GONE else View.VISIBLE
  }

  // Asks before logging out. Cancel shows the logout item again, which onOptionsItemSelected hid.
  // Confirm shows a progress dialog that cannot be cancelled until logout ends, and only success
  // sets sessionClosed.
  private fun showLogOutPrompt(menuItem: MenuItem) {
    val title = getIceDescription(this, "logOutTitle")
    AlertDialog.Builder(this).setCancelable(false).apply {
      setTitle(title)
      setMessage(getIceDescription(this@MobileKeyFlowActivity, "logOutPrompt"))
      setNegativeButton(getIceDescription(this@MobileKeyFlowActivity, "logOutCancel")
      ) { dialogInterface: DialogInterface, _: Int ->
        menuItem.isVisible = true
        dialogInterface.cancel()
      }
    }.setPositiveButton(title) { _, _ ->
      val progressDialog = ProgressDialogFragment()
      progressDialog.isCancelable = false
      supportFragmentManager.beginTransaction().apply {
        add(progressDialog, ProgressDialogFragment.TAG)
        commitAllowingStateLoss()
      }
      viewModel.logout(object : LogoutListener {
        override fun onSuccess() {
          progressDialog.dismissAllowingStateLoss()
          sessionClosed = true
        }

        override fun onFailure(t: Throwable) {
          progressDialog.dismissAllowingStateLoss()
        }
      })
    }.create().show()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_mobile_key, menu)
    return true
  }

  override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
    // peekContent reads the current state without marking it handled, so the observer's one-time
    // handling is not affected.
    val state = viewModel.state.value?.peekContent()
    // Logout is offered only on the screens reached after signing in
    val showLogoutIcon =
        state is MobileKeyFlowActivityViewModel.MobileKeyActivityState.ReservationDetailsScreen ||
            state == MobileKeyFlowActivityViewModel.MobileKeyActivityState.ReservationSelectScreen ||
            state == MobileKeyFlowActivityViewModel.MobileKeyActivityState.ReservationManualImportScreen ||
            state is MobileKeyFlowActivityViewModel.MobileKeyActivityState.KeyScanningScreen
    menu?.findItem(R.id.mobile_key_logout)?.apply {
      // Logout needs a signed-in state and no EXTRA_NO_LOGOUT_OPTION; its title is looked up only
      // when it is visible.
      isVisible = showLogoutIcon && !notToShowLogoutOption
      if(isVisible) {
        title = getIceDescription(applicationContext, "logOutTitle")
      }
    }

    menu?.findItem(R.id.mobile_key_return_to_menu)?.apply {
      isVisible = !notToShowExitOption
      title = getIceDescription(applicationContext, "exitFlow")
    }
    return super.onPrepareOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      // Up follows the same path as the hardware back button.
      android.R.id.home -> {
        popBackStackOrFinish()
        true
      }
      R.id.mobile_key_logout -> {
        // Hidden while the prompt is open; the prompt's cancel button shows it again.
        item.isVisible = false
        showLogOutPrompt(item)
        true
      }
      R.id.mobile_key_return_to_menu -> {
        finish()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  // Pops every back stack entry at once, so the next showFragment starts from an empty stack.
  private fun clearBackStack() {
    supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
  }

  // The checks run in order. After logout, back always finishes. Details and manual import lead
  // back to the reservation list. Other screens with a back stack pop one entry. With an empty
  // stack, an info screen leads to the list, and anything else finishes with RESULT_USER_FINISHED.
  private fun popBackStackOrFinish() {
    val topFragment = supportFragmentManager.findFragmentById(R.id.mobileKeyFragment)
    if (sessionClosed) {
      finish()
    } else if (topFragment is ReservationDetailsFragment ||
        topFragment is ReservationManualImportFragment) {
      if (supportFragmentManager.backStackEntryCount > 0) {
        val last = supportFragmentManager.getBackStackEntryAt(
            supportFragmentManager.backStackEntryCount - 1)
        // Example: details opened from the list leave an entry named ReservationDetailsFragment,
        // so the fragment is removed and the entry popped, which brings back the list; if the
        // newest entry has any other name, the view model shows the list instead.
        if (last.name != topFragment::class.java.simpleName) {
          viewModel.showReservationSelectionScreen()
        } else {
          supportFragmentManager.beginTransaction()
              .remove(topFragment)
              .commit()
          supportFragmentManager.popBackStackImmediate()
        }
      } else {
        viewModel.showReservationSelectionScreen()
      }
    } else if (supportFragmentManager.backStackEntryCount > 0) {
      supportFragmentManager.also {
        it.beginTransaction().remove(it.fragments.first()).commit()
        it.popBackStackImmediate()
      }
    } else {
      if (topFragment is MobileKeyInfoScreen) {
        viewModel.showReservationSelectionScreen()
      } else {
        setResult(RESULT_USER_FINISHED)
        finish()
      }
    }
  }

  private fun hideSnackBar() {
    if (currentSnackbar?.isShown == true) {
      currentSnackbar?.dismiss()
    }
  }

  override fun startKeyCreationButtonClicked() {
    viewModel.keyCreationAccepted()
  }

  // After sign-in the FCM token is refreshed and sessionClosed is cleared so back pops screens
  // again. The view model then moves on, and messages are updated on the AsyncTask thread pool.
  override fun onAuthSuccess() {
    IceApp.get(applicationContext).iceAllatroGlue.updateFcmToken()
    sessionClosed = false
    viewModel.authCompleted()
    Session.getInstance().updateMessages(applicationContext, AsyncTask.THREAD_POOL_EXECUTOR)
  }

  override fun onAccountCreated() {
    MobileKeyEventHandler.getInstance().onCreateAccount()
    viewModel.registrationCompleted()
  }

  override fun onLoginPageLoadStarted() {
    showBreadcrumbsIfNeeded()
    findViewById<TextViewPlus>(R.id.createAccountLabel).visibility = View.GONE
    findViewById<TextViewPlus>(R.id.mobileKeyTitle).text = loginTitle
  }

  override fun onRegistrationPageLoadStarted() {
    showBreadcrumbsIfNeeded()
    findViewById<TextViewPlus>(R.id.createAccountLabel).visibility = View.VISIBLE
    findViewById<TextViewPlus>(R.id.mobileKeyTitle).text = registerTitle
  }

  override fun reservationSelected(reservationId: String) {
    viewModel.onReservationSelected(reservationId)
  }

  override fun manualImportSelected() {
    viewModel.reservationManualImportSelected()
  }

  override fun reservationsLoadFailed(error: Throwable) {
    reservationImportFailed(error)
  }

  override fun foundUpcomingReservation() {
    viewModel.thereIsUpcomingReservation()
  }

  // An active reservation found while loading is reported as imported, then opened the same way as
  // one the user picked.
  override fun foundActiveReservation(reservationId: String) {
    MobileKeyEventHandler.getInstance().onReservationImported()
    viewModel.onReservationSelected(reservationId)
  }

  // The key scan does not start here; the reservation id waits in tempReservationId until the
  // success screen is dismissed. That screen goes on the back stack so closeInfoScreen can pop it.
  override fun keyWasCreated(reservationId: String, isAssaAbloy: Boolean, roomNumber: String?) {
    MobileKeyEventHandler.getInstance().onKeyCreated()
    tempReservationId = reservationId
    showInfoScreen(MobileKeyInfoScreen.createKeyActivationSuccessFragment(), true)
  }

  override fun keyCreationError() {
    showSnackbar(getIceDescription(this, "bannerErrorTryAgainTitle"),
        R.color.orange, R.color.black_75_percent)
  }

  // Replaces any visible snackbar; its OK action runs the same back navigation as the back button.
  override fun reservationCheckedOutError() {
    hideSnackBar()
    val errorMessage = getIceDescription(this, "errorReservationIsCheckedOutTitle")
    currentSnackbar =
        TSnackbar.make(findViewById(R.id.snackbarContainerRoot), errorMessage, -3).apply {
          setTextColor(ContextCompat.getColor(this@MobileKeyFlowActivity, R.color.black))
          view.setBackgroundColor(ContextCompat.getColor(this@MobileKeyFlowActivity, R.color.orange))
          setAction(IceDescriptions.get("global", "okLabel")) {
            popBackStackOrFinish()
          }
          show()
        }
  }

  override fun showCreditCardForm(reservationId: String) {
    showFragment(CreditCardFragment.createForReservationWithId(reservationId), true, CREDIT_CARD_FRAGMENT_TAG)
  }

  override fun showReservationFolio(reservationId: String) {
    hideSnackBar()
    hideBreadcrumbs()
    showFragment(ReservationFolioFragment.createForReservationWithId(reservationId), true, RESERVATION_FOLIO_FRAGMENT_TAG)
  }

  // Only one snackbar is kept: the previous one is dismissed before the new one becomes
  // currentSnackbar.
  override fun showSnackbar(text: String, backgroundColorRes: Int, textColorRes: Int) {
    hideSnackBar()
    currentSnackbar =
        TSnackbar.make(findViewById(R.id.snackbarContainerRoot), text, 0).apply {
          setTextColor(ContextCompat.getColor(this@MobileKeyFlowActivity, textColorRes))
          view?.setBackgroundColor(ContextCompat.getColor(this@MobileKeyFlowActivity, backgroundColorRes))
          show()
        }
  }

  // A failed host lookup (UnknownHostException) selects the no-connection screen, and any other
  // error the generic import error; neither goes on the back stack.
  override fun reservationImportFailed(error: Throwable) {
    showInfoScreen(if (error is UnknownHostException) {
      MobileKeyInfoScreen.createNoInternetConnectionFragment()
    } else {
      MobileKeyInfoScreen.createReservationImportErrorFragment()
    }, false)
  }

  override fun infoScreenOnDismiss(screenType: MobileKeyInfoScreen.MobileKeyInfoScreenType) {
    closeInfoScreen()
  }

  // With a pending id, the view model learns the key exists, the id is cleared and the info screen
  // closes. With no id, for example after recreation reset the field, the reservation list
  // fragment is shown directly.
  override fun keySuccessScreenOnDismiss() {
    tempReservationId?.also {
      viewModel.keyWasCreated(it)
      tempReservationId = null
      closeInfoScreen()
    } ?: run { showFragment(ReservationSelectFragment()) }
  }

  // Back navigation runs first and its pending transactions are executed at once, so the fragment
  // now in the container is the one asked to check out; if it is not a details screen, nothing
  // more happens.
  override fun requestCheckout() {
    popBackStackOrFinish()
    supportFragmentManager.executePendingTransactions()
    (supportFragmentManager.findFragmentById(R.id.mobileKeyFragment) as? ReservationDetailsFragment)?.requestCheckout()
  }

  companion object {
    /**
     * Tags for fragments in the container: the default, plus separate ones for details, credit
     * card and folio.
     */
    private const val MOBILE_KEY_FRAGMENT_TAG = "MOBILE_KEY_FRAGMENT_TAG"
    private const val RESERVATION_DETAILS_FRAGMENT_TAG = "RESERVATION_DETAILS_FRAGMENT_TAG"
    private const val CREDIT_CARD_FRAGMENT_TAG = "CREDIT_CARD_FRAGMENT_TAG"
    private const val RESERVATION_FOLIO_FRAGMENT_TAG = "RESERVATION_FOLIO_FRAGMENT_TAG"
    /**
     * Intent extra keys read in onCreate; callers set them on the launch intent.
     */
    const val EXTRA_ADDITIONAL_LAYOUT_ID = "AdditionalLayoutId"
    const val EXTRA_NO_BACK_NAVIGATION = "NotToShowBackNavigation"
    const val EXTRA_NO_EXIT_OPTION = "NotShowExit"
    const val EXTRA_NO_LOGOUT_OPTION = "NotShowLogout"
    /**
     * Result set when back leaves the flow from a screen with nothing left to pop.
     */
    const val RESULT_USER_FINISHED = 2

    const val SYSTEM_FUNCTION = "Mobile Key"
    
    /**
     * Starts the flow with no extras, so back navigation and the exit and logout items keep their
     * defaults.
     */
    @JvmStatic
    fun startMobileKeyFlowActivity(context: Context) {
      context.startActivity(Intent(context, MobileKeyFlowActivity::class.java))
    }
  }
}
