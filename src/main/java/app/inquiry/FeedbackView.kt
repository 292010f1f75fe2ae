/*
 * Runs a feedback or contact form whose views already sit in the activity layout. show() looks the
 * views up by id, resets their state, wires listeners and makes the container visible. Two text
 * watchers and two checkbox listeners give live warnings, and the submit button runs validateForm,
 * which re-checks every field, hands the form to InquiryReporter.submit2 and hides it. With the
 * contact box checked, the email must match the pattern and the policy box must be checked; the
 * message must be non-blank in both modes. The account button starts a chooser with request code
 * 1012, and the host activity must forward its result to onActivityResult.
 */
package app.inquiry

import android.accounts.AccountManager
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Paint
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.talderix.firebase.CrashlyticsLogger
import com.talderix.nyanberplace.R
import com.google.android.gms.common.AccountPicker
import game.ClipboardHelper
import app.game.Notifier
import logging.LogLevel
import app.util.AppUtils
import java.util.regex.Pattern

/**
 * Keeps no view references; every view is found again by id on each call, and a missing id throws
 * through the !! operator.
 */
class FeedbackView(_activity: Activity) {

    private val activity: Activity = _activity

    /**
     * Feedback types.
     */
    enum class FeedbackType {
        /**
         * CONTACT pre-checks the contact box and shows the email, policy and attention views;
         * FEEDBACK unchecks it, hides those views and shows the feedback-only note instead.
         */
        CONTACT,
        FEEDBACK
    }


    /**
     * Listener for submitted feedback.
     */
    interface FeedbackListener {
        /**
         * Callback when a feedback or contact is submitted.
         *
         * @param type Feedback type.
         * @param caller Original source caller.
         * @param contentsAppend Extra information for contents.
         */
        fun onSubmit(type: FeedbackType?, caller: String?, contentsAppend: String?)
    }

    /**
     * Submit text watcher for emails.
     */
    class EmailTextWatcher internal constructor(
        private val checkBox: CheckBox,
        private val editText: EditText,
        private val pattern: String,
        private val messageView: TextView,
        private val layout: LinearLayout
    ) : TextWatcher {

        override fun afterTextChanged(s: Editable) {
            // Nothing required.
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Nothing required.
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val contactChecked = checkBox.isChecked
            // Get and trim email addresses.
            val emails = editText.text.toString().trim { it <= ' ' }
            // matches() needs the whole string to fit the pattern, so extra text around a valid
            // address fails.
            val emailMatches = Pattern.compile(pattern).matcher(emails).matches()
            val visible = if (contactChecked) !emailMatches else false
            messageView.visibility = if (visible) View.VISIBLE else View.GONE
            // The error background goes on the surrounding layout, not on the EditText.
            layout.setBackgroundResource(if (visible) R.drawable.feedback_field_error else R.drawable.feedback_field_normal)
        }
    }

    /**
     * Submit text watcher for non-empty messages.
     */
    class NonEmptyTextWatcher internal constructor(
        private val editText: EditText, private val messageView: TextView
    ) : TextWatcher {

        override fun afterTextChanged(s: Editable) {
            // Nothing required.
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Nothing required.
        }

        /**
         * The warning shows when the message is empty or whitespace only, and this does not depend
         * on the contact box.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val visible: Boolean = editText.text.toString().isNotBlank()
            messageView.visibility = if (visible) View.GONE else View.VISIBLE
            // Unlike the email check, the error background is set on the EditText itself.
            editText.setBackgroundResource(if (visible) R.drawable.feedback_field_normal else R.drawable.feedback_field_error)
        }
    }


    /**
     * Validates the feedback form and submits it when it is valid.
     *
     * @param contactCheckBox Check box for requesting a contact.
     * @param emailEditText Text edit of an email address
     * @param messageEditText Text edit of an inquiry.
     * @param emailPattern Regular expression pattern for an email address.
     * @param emailWarningTextView TextView displayed when an email address is not valid.
     * @param emailLayout Layout containing an email address.
     * @param policyCheckBox Check box for agree to the policy.
     * @param policyWarningTextView TextView displayed when the policy is not checked.
     * @param policyLayout Layout containing a privacy policy.
     * @param messageWarningTextView TextView displayed when the inquiry is empty.
     * @param feedbackView Feedback view.
     * @param caller Caller Information.
     * @param contentsAppend Extra information for contents.
     * @param feedbackContainerLayout Feedback container layout.
     */
    @Suppress("UNUSED_VALUE")
    private fun validateForm(
        contactCheckBox: CheckBox,
        emailEditText: EditText,
        messageEditText: EditText,
        emailPattern: String,
        emailWarningTextView: TextView,
        emailLayout: LinearLayout,
        policyCheckBox: CheckBox,
        policyWarningTextView: TextView,
        policyLayout: LinearLayout,
        messageWarningTextView: TextView,
        feedbackView: FeedbackView,
        caller: String,
        contentsAppend: String,
        feedbackContainerLayout: LinearLayout
    ) {
        // All three checks update their views before the early return, so one tap on submit marks
        // every failing field at once.
        val contactChecked = contactCheckBox.isChecked
        // Get and trim email addresses.
        val emails = emailEditText.text.toString().trim { it <= ' ' }
        val message = messageEditText.text.toString()

        // The variable is reused for each check in turn, and only its last value, the message
        // check, reaches formVerified.
        var visible: Boolean = Pattern.compile(emailPattern).matcher(emails).matches()
        // Email and policy count only when contact is requested; otherwise each counts as passed.
        val emailVerified =
            if (contactChecked) visible else true
        emailWarningTextView.visibility = if (emailVerified) View.GONE else View.VISIBLE
        emailLayout.setBackgroundResource(if (emailVerified) R.drawable.feedback_field_normal else R.drawable.feedback_field_error)

        visible = policyCheckBox.isChecked
        val policyVerified =
            if (contactChecked) visible else true
        policyWarningTextView.visibility = if (policyVerified) View.GONE else View.VISIBLE
        policyLayout.setBackgroundResource(if (policyVerified) R.drawable.feedback_field_normal else R.drawable.feedback_field_error)

        visible = message.isNotBlank()
        messageWarningTextView.visibility = if (visible) View.GONE else View.VISIBLE
        messageEditText.setBackgroundResource(if (visible) R.drawable.feedback_field_normal else R.drawable.feedback_field_error)

        // For example, contact unchecked, blank email and message "hi" give true, true, true, so
        // the form is sent. Contact checked with the policy unchecked returns here, and the form
        // stays open with the policy warning shown.
        val formVerified = emailVerified && policyVerified && visible
        if (!formVerified) {
            return
        }

        // Gets the trimmed email text but the untrimmed message; the callback shows the sent
        // notice only when submitted is true.
        InquiryReporter.submit2(
            feedbackView.activity,
            contactChecked,
            emails,
            caller,
            contentsAppend,
            message
        ) { submitted ->
        if (submitted) {
            Notifier.getInstance()
                .showMessage(feedbackView.activity, R.string.feedback_sent)
        }
        }
        // The form closes right after submit2 is called, without waiting for its callback, using
        // the same steps as the down-arrow button.
        val helper = AppUtils
        helper.hideSoftKeyboard(feedbackView.activity)
        helper.hideSystemUi(feedbackView.activity)
        feedbackContainerLayout.visibility = View.GONE
    }

    /**
     * Logs at WARN level under the "FeedbackView" tag; pickAccount's failure path is its only
     * caller.
     */
    private fun logWarning(message: String) {
        val logger = CrashlyticsLogger
        logger.log(LogLevel.WARN, "FeedbackView", message)
    }

    /**
     * Callback function handling a picked account.
     *
     * @param requestCode Request code.
     * @param resultCode Result code.
     * @param data Intent data.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes and cancelled picks return here, so backing out of the chooser
        // leaves the email field as it was.
        if (requestCode != 1012 || resultCode != Activity.RESULT_OK) {
            return
        }

        // An OK result without data shows the pick-failed message instead of touching the field.
        if (data == null) {
            val notifier = Notifier.getInstance()
            notifier.showMessage(activity, R.string.feedback_account_pick_failed)
            return
        }

        val accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
        val emailEditText: EditText = activity.findViewById(R.id.etFeedbackEmail)!!
        // setText also triggers EmailTextWatcher, so the email warning updates for the picked
        // name.
        emailEditText.setText(accountName)
    }

    /**
     * Shows the feedback view.
     */
    fun show(
        feedbackType: FeedbackType,
        caller: String,
        contentsAppend: String
    ) {
        val feedbackContainerLayout: LinearLayout = activity.findViewById(R.id.llFeedbackContainer)!!
        // An empty click listener makes the container clickable, so it takes in taps instead of
        // passing them to views beneath it.
        feedbackContainerLayout.setOnClickListener({})

        val submitButton: Button = activity.findViewById(R.id.btnFeedbackSubmit)!!
        val cancelButton: Button = activity.findViewById(R.id.btnFeedbackCancel)!!
        val attentionTextView: TextView = activity.findViewById(R.id.tvFeedbackAttention)!!
        // Builds the attention text as HTML. The part of a fixed address from "@" onward is
        // wrapped in a bold coloured font tag and inserted into the string resource. Any failure
        // is only logged, and the TextView keeps its earlier text.
        try {
            val email = "support@contact.example"
            val emailStartPosition = email.indexOf("@")
            val emailDomain = email.substring(emailStartPosition)
            val emailBoldTag = "<font color=\"#1A0DAB\"><b>$emailDomain</b></font>"
            val attention: String = activity.getString(R.string.feedback_attention, emailBoldTag)
            // Html.fromHtml treats raw newlines as whitespace, so they become <br> tags to keep
            // the line breaks.
            val withWorkaroundText = attention.replace("\n", "<br>")
            val fromHtmlOptions: Int = Html.FROM_HTML_MODE_COMPACT
            val htmlAttention =
                Html.fromHtml(withWorkaroundText, fromHtmlOptions)
            attentionTextView.text = htmlAttention
            // Selectable, so the user can copy the text.
            attentionTextView.setTextIsSelectable(true)
        } catch (exception: Exception) {
            CrashlyticsLogger.logException(exception)
        }

        val emailWarningTextView: TextView = activity.findViewById(R.id.tvFeedbackEmailWarning)!!
        val emailLayout: LinearLayout = activity.findViewById(R.id.llFeedbackEmail)!!
        val emailEditText: EditText = activity.findViewById(R.id.etFeedbackEmail)!!
        val policyWarningTextView: TextView = activity.findViewById(R.id.tvFeedbackPolicyWarning)!!
        val policyLayout: LinearLayout = activity.findViewById(R.id.llFeedbackPolicy)!!
        val policyLink: TextView = activity.findViewById(R.id.tvFeedbackPolicyLink)!!

        // Underline the policy link.
        policyLink.paintFlags = policyLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        val policyCheckBox: CheckBox = activity.findViewById(R.id.cbFeedbackPolicy)!!

        // Prevent from displaying old states.
        policyCheckBox.isChecked = false

        val contactCheckBox: CheckBox = activity.findViewById(R.id.cbFeedbackContact)!!
        val messageWarningTextView: TextView =
            activity.findViewById(R.id.tvFeedbackMessageWarning)!!
        val messageEditText: EditText = activity.findViewById(R.id.etFeedbackMessage)!!

        val downArrowImageButton: View = activity.findViewById(R.id.btnFeedbackClose)!!
        // Closing hides the keyboard, the system UI and the container but keeps the typed text;
        // the next show() resets checks, backgrounds and warnings, not the text.
        downArrowImageButton.setOnClickListener {
            val helper = AppUtils
            helper.hideSoftKeyboard(activity)
            helper.hideSystemUi(activity)
            feedbackContainerLayout.visibility = View.GONE
        }

        // This pattern literal is repeated for EmailTextWatcher below, so both must change
        // together to keep live and submit checks consistent.
        val clickListener = View.OnClickListener {
            validateForm(
                contactCheckBox, emailEditText, messageEditText, "[\\w.\\-]+@(?:[\\w\\-]+\\.)+[\\w\\-]+",
                emailWarningTextView, emailLayout, policyCheckBox, policyWarningTextView,
                policyLayout, messageWarningTextView,
                this@FeedbackView, caller, contentsAppend, feedbackContainerLayout
            )
        }

        submitButton.setOnClickListener(clickListener)
        // Cancel only closes the form, as the down arrow does.
        cancelButton.setOnClickListener { downArrowImageButton.performClick() }

        val emailTextWatcher = EmailTextWatcher(
            contactCheckBox, emailEditText, "[\\w.\\-]+@(?:[\\w\\-]+\\.)+[\\w\\-]+",
            emailWarningTextView, emailLayout
        )
        emailEditText.addTextChangedListener(emailTextWatcher)

        // Choose my account.
        val imageButton: View = activity.findViewById(R.id.btnFeedbackPickAccount)!!
        // Opens the account chooser, whose result comes back through onActivityResult.
        imageButton.setOnClickListener {
            pickAccount(activity)
        }

        // Copy the email address to clipboard.
        policyLink.setOnClickListener {
            // Tapping the policy link copies the support address string resource to the clipboard
            // instead of opening a page.
            val copiedEmail = activity.getString(R.string.feedback_support_address)
            ClipboardHelper.copy(copiedEmail)
        }

        // The warning clears as soon as the box is checked. With contact unchecked, the policy
        // always counts as accepted.
        policyCheckBox.setOnCheckedChangeListener({ checkBox, isChecked ->
            val contactRequested = contactCheckBox.isChecked
            val policyChecked: Boolean = if (contactRequested) policyCheckBox.isChecked else true
            policyWarningTextView.visibility = if (policyChecked) View.GONE else View.VISIBLE
            policyLayout.setBackgroundResource(if (policyChecked) R.drawable.feedback_field_normal else R.drawable.feedback_field_error)
        })

        // Toggling contact shows or hides the contact-only views. On uncheck it also hides their
        // warnings so stale errors don't reappear.
        contactCheckBox.setOnCheckedChangeListener({ checkBox, isChecked ->
            if (isChecked) {
                attentionTextView.visibility = View.VISIBLE
                emailLayout.visibility = View.VISIBLE
                policyLayout.visibility = View.VISIBLE
            } else {
                attentionTextView.visibility = View.GONE
                emailWarningTextView.visibility = View.GONE
                emailLayout.visibility = View.GONE
                policyWarningTextView.visibility = View.GONE
                policyLayout.visibility = View.GONE
            }
            // Each toggle clears agreement, so the policy must be accepted again after switching
            // modes. The listener above fires only if the box was checked.
            policyCheckBox.isChecked = false
        })

        val nonEmptyTextWatcher = NonEmptyTextWatcher(messageEditText, messageWarningTextView)
        messageEditText.addTextChangedListener(nonEmptyTextWatcher)

        // Changing contactCheckBox here fires the contact listener only when its state actually
        // changes, so the visibility lines repeat its work for the case where it doesn't.
        when (feedbackType) {
            FeedbackType.CONTACT -> {
                val feedbackTitle: TextView = activity.findViewById(R.id.tvFeedbackTitle)!!
                feedbackTitle.setText(R.string.feedback_contact_title)
                contactCheckBox.isChecked = true
                attentionTextView.visibility = View.VISIBLE
                emailLayout.visibility = View.VISIBLE
                policyLayout.visibility = View.VISIBLE
                activity.findViewById<View>(R.id.tvFeedbackOnly)!!.visibility = View.GONE
                messageEditText.setHint(R.string.feedback_hint_contact)
                // The warning text reuses the hint string for each mode.
                messageWarningTextView.setText(R.string.feedback_hint_contact)
            }
            FeedbackType.FEEDBACK -> {
                val feedbackTitle: TextView = activity.findViewById(R.id.tvFeedbackTitle)!!
                feedbackTitle.setText(R.string.feedback_feedback_title)
                contactCheckBox.isChecked = false
                attentionTextView.visibility = View.GONE
                emailLayout.visibility = View.GONE
                policyLayout.visibility = View.GONE
                activity.findViewById<View>(R.id.tvFeedbackOnly)!!.visibility = View.VISIBLE
                messageEditText.setHint(R.string.feedback_hint_feedback)
                messageWarningTextView.setText(R.string.feedback_hint_feedback)
            }
        }

        // These resets must come last. For example, a CONTACT show with the policy box checked
        // fires the contact listener, which unchecks the policy. That fires the policy listener
        // with contact on, which shows the policy warning and error background until they are
        // cleared here.
        emailLayout.setBackgroundResource(R.drawable.feedback_field_normal)
        policyLayout.setBackgroundResource(R.drawable.feedback_field_normal)
        messageEditText.setBackgroundResource(R.drawable.feedback_field_normal)
        policyCheckBox.isChecked = false

        emailWarningTextView.visibility = View.GONE
        policyWarningTextView.visibility = View.GONE
        messageWarningTextView.visibility = View.GONE
        feedbackContainerLayout.visibility = View.VISIBLE
    }

    /**
     * Shows pick account to choose my email account.
     *
     * @param activity Activity.
     */
    private fun pickAccount(activity: Activity) {
        try {
            // Limits the chooser to Google accounts.
            val keys = listOf("com.google")
            val accountOptions = AccountPicker.AccountChooserOptions.Builder()
                .setAllowableAccountTypes(keys)
                .build()
            val intent = AccountPicker.newChooseAccountIntent(accountOptions)
            // The request code must match the one onActivityResult checks.
            activity.startActivityForResult(intent, 1012)
        } catch (exception: ActivityNotFoundException) {
            val helper = AppUtils
            val stackTrace = helper.stackTraceToString(exception)
            logWarning(stackTrace)
            CrashlyticsLogger.logException(exception)
            val notifier = Notifier.getInstance()
            notifier.showMessage(activity, R.string.feedback_account_pick_failed)
        }
    }
}
