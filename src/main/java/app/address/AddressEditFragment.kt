/*
 * Edits a delivery address held in one AddressInfoEntity, which comes from the "search_result"
 * argument or is created empty in onCreate. onViewCreated gives every CommerceField a listener
 * that writes its value into that entity and recomputes the submit button's selected state, then
 * fillFields seeds the fields. The selected state also serves as the validity flag that
 * onSubmitClicked reads. On submit, the code either saves through viewModel and waits for
 * onSaveResult, or hands the entity to viewModel directly and returns to CheckoutFragment.
 */
package app.address

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import app.common.UserSession
import net.prilevel.app.R
import net.prilevel.app.entry.commerce.AddressInfoEntity
import net.prilevel.app.ui.WebViewActivity
import net.prilevel.app.widget.CommerceField
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView

class AddressEditFragment : BaseDialogFragment() {
    /**
     * Shared by every field listener, fillFields, onBillingChecked and the submit path; onCreate
     * assigns it before any view callback reads it.
     */
    private lateinit var addressInfoEntity: AddressInfoEntity

    /**
     * Selects the button only when all eight required values are non-empty. Complement and
     * pointReference are left out, so an entity with everything filled except complement still
     * selects it.
     */
    private fun updateSubmitButton() {
        val addBt = requireView().findViewById<SemiBoldTextView>(R.id.add_submit)
        addBt.setSelected(
            addressInfoEntity.streetAddress.isNotEmpty() &&
                addressInfoEntity.city.isNotEmpty() &&
                addressInfoEntity.state.isNotEmpty() &&
                addressInfoEntity.district.isNotEmpty() &&
                addressInfoEntity.houseNumber.isNotEmpty() &&
                addressInfoEntity.zipCode.isNotEmpty() &&
                addressInfoEntity.consigneeEmail.isNotEmpty() &&
                addressInfoEntity.consigneePhone.isNotEmpty()
        )
    }

    private fun fillFields() {
        // Phone and email come from the session user, not from addressInfoEntity. With no user
        // info, neither field is set here, and the entity gets these two values only through their
        // field listeners.
        UserSession.getUserInfo(requireContext())?.let { user ->
            requireView().findViewById<CommerceField>(R.id.edit_address_phone).setValue(
                user.cellphone.let { phone ->
                    // Numbers longer than 11 characters lose their first three characters
                    if (phone.length > 11) phone.substring(3) else phone
                }
            )
            requireView().findViewById<CommerceField>(R.id.edit_address_email).setValue(user.email)
        }
        requireView().findViewById<CommerceField>(R.id.edit_state).setValue(addressInfoEntity.state)
        requireView().findViewById<CommerceField>(R.id.edit_city).setValue(addressInfoEntity.city)
        requireView().findViewById<CommerceField>(R.id.edit_address).setValue(addressInfoEntity.streetAddress)
        requireView().findViewById<CommerceField>(R.id.edit_cep).setValue(addressInfoEntity.zipCode)
        requireView().findViewById<CommerceField>(R.id.edit_number).setValue(addressInfoEntity.houseNumber)
        requireView().findViewById<CommerceField>(R.id.edit_district).setValue(addressInfoEntity.district)
        requireView().findViewById<CommerceField>(R.id.edit_complement).setValue(addressInfoEntity.complement)
        requireView().findViewById<CommerceField>(R.id.edit_location).setValue(addressInfoEntity.pointReference)
    }

    /**
     * Starts WebViewActivity with a fixed URL passed under the "url" extra key; the clicked view
     * is not used.
     */
    private fun openPostalCodeSearch(view: View) {
        val b = Bundle()
        b.putString("url", "https://buscacepinter.correios.com.br/app/endereco/index.php")
        val intent = Intent(requireContext(), WebViewActivity::class.java)
        intent.putExtras(b)
        startActivity(intent)
    }

    private fun onBillingChecked(button: CompoundButton, checked: Boolean) {
        // Stored as an integer flag: checked gives 1 and unchecked gives 0.
        addressInfoEntity.isBillingAddress = if (checked) 1 else 0
    }

    private fun onSubmitClicked(view: View) {
        // An unselected button means updateSubmitButton found a required value empty. checkEmpty
        // then runs on the same eight required fields, and nothing is saved or navigated.
        if (!view.isSelected) {
            requireView().findViewById<CommerceField>(R.id.edit_address).checkEmpty()
            requireView().findViewById<CommerceField>(R.id.edit_number).checkEmpty()
            requireView().findViewById<CommerceField>(R.id.edit_district).checkEmpty()
            requireView().findViewById<CommerceField>(R.id.edit_city).checkEmpty()
            requireView().findViewById<CommerceField>(R.id.edit_state).checkEmpty()
            requireView().findViewById<CommerceField>(R.id.edit_cep).checkEmpty()
            requireView().findViewById<CommerceField>(R.id.edit_address_phone).checkEmpty()
            requireView().findViewById<CommerceField>(R.id.edit_address_email).checkEmpty()
            return
        }
        // With the save switch on, navigation waits until onSaveResult sees an address in uiState.
        // With it off, the entity becomes the selected address and the fragment returns to
        // CheckoutFragment at once.
        if (requireView().findViewById<SwitchCompat>(R.id.address_set_save_switch).isChecked) {
            viewModel.saveAddress(addressInfoEntity)
        } else {
            viewModel.setSelectedAddress(addressInfoEntity)
            popBackStackTo(CheckoutFragment::class.java.simpleName)
        }
    }

    private fun onSaveResult(result: CheckoutViewModel.UiState) {
        // Any state carrying a non-null address counts as a finished save; a state without one
        // leaves the fragment open.
        result.address?.let {
            popBackStackTo(CheckoutFragment::class.java.simpleName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments, a missing key or a value of another type all fall back to a fresh
        // AddressInfoEntity.
        addressInfoEntity = (arguments?.getSerializable("search_result") as? AddressInfoEntity) ?: AddressInfoEntity()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Underline the help link
        requireView().findViewById<NormalTextView>(R.id.tv_help).paint.setFlags(Paint.UNDERLINE_TEXT_FLAG)
        requireView().findViewById<NormalTextView>(R.id.tv_help).paint.setAntiAlias(true)
        requireView().findViewById<NormalTextView>(R.id.tv_help).setOnClickListener { openPostalCodeSearch(it) }
        // Each listener writes one property of addressInfoEntity and then re-evaluates the submit
        // button, so the entity holds the latest value each field reported.
        requireView().findViewById<CommerceField>(R.id.edit_address).setListener(object : CommerceField.ValueListener {
            override fun onChanged(value: String) {
                addressInfoEntity.streetAddress = value
                updateSubmitButton()
            }
        })
        requireView().findViewById<CommerceField>(R.id.edit_city).setListener(object : CommerceField.ValueListener {
            override fun onChanged(value: String) {
                addressInfoEntity.city = value
                updateSubmitButton()
            }
        })
        requireView().findViewById<CommerceField>(R.id.edit_state).setListener(object : CommerceField.ValueListener {
            override fun onChanged(value: String) {
                addressInfoEntity.state = value
                updateSubmitButton()
            }
        })
        requireView().findViewById<CommerceField>(R.id.edit_number).setListener(object : CommerceField.ValueListener {
            override fun onChanged(value: String) {
                addressInfoEntity.houseNumber = value
                updateSubmitButton()
            }
        })
        requireView().findViewById<CommerceField>(R.id.edit_complement).setListener(object : CommerceField.ValueListener {
            override fun onChanged(value: String) {
                addressInfoEntity.complement = value
                updateSubmitButton()
            }
        })
        requireView().findViewById<CommerceField>(R.id.edit_cep).setListener(object : CommerceField.ValueListener {
            override fun onChanged(value: String) {
                addressInfoEntity.zipCode = value
                updateSubmitButton()
            }
        })
        requireView().findViewById<CommerceField>(R.id.edit_location).setListener(object : CommerceField.ValueListener {
            override fun onChanged(value: String) {
                addressInfoEntity.pointReference = value
                updateSubmitButton()
            }
        })
        requireView().findViewById<CommerceField>(R.id.edit_district).setListener(object : CommerceField.ValueListener {
            override fun onChanged(value: String) {
                addressInfoEntity.district = value
                updateSubmitButton()
            }
        })
        requireView().findViewById<CommerceField>(R.id.edit_address_phone).setListener(object : CommerceField.ValueListener {
            override fun onChanged(value: String) {
                addressInfoEntity.consigneePhone = value
                updateSubmitButton()
            }
        })
        requireView().findViewById<CommerceField>(R.id.edit_address_email).setListener(object : CommerceField.ValueListener {
            override fun onChanged(value: String) {
                addressInfoEntity.consigneeEmail = value
                updateSubmitButton()
            }
        })
        requireView().findViewById<SwitchCompat>(R.id.address_set_bill_switch).setOnCheckedChangeListener { button, checked -> onBillingChecked(button, checked) }
        // Submit starts unselected and changes only when a field listener calls
        // updateSubmitButton.
        requireView().findViewById<SemiBoldTextView>(R.id.add_submit).setSelected(false)
        requireView().findViewById<SemiBoldTextView>(R.id.add_submit).setOnClickListener { onSubmitClicked(it) }
        // Runs after the listeners are attached and the button is reset.
        fillFields()
        // Observed with viewLifecycleOwner, so onSaveResult stops receiving states once the view
        // is destroyed.
        viewModel.uiState.observe(viewLifecycleOwner, ::onSaveResult)
    }

    override fun getLayoutId(): Int = R.layout.fragment_add_edit

    override fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    companion object {
        fun create(infoEntity: AddressInfoEntity? = null, isEmpty: Boolean? = null): AddressEditFragment {
            return AddressEditFragment().apply {
                // Arguments are set only when infoEntity is non-null. create() with no address
                // leaves onCreate to build an empty entity and drops isEmpty, and "empty_address"
                // is stored only when both parameters are given.
                infoEntity?.also { addr ->
                    arguments = Bundle().apply {
                        putSerializable("search_result", addr)
                        isEmpty?.let {
                            putBoolean("empty_address", it)
                        }
                    }
                }
            }
        }
    }
}
