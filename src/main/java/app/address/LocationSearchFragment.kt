/*
 * Lets the user search for a location with Google Places autocomplete and turns the chosen place
 * into a prefilled address form. Each text change in edit_location sends a prediction request, and
 * the results fill PlacePredictionAdapter. Clicking a prediction fetches place details, maps the
 * address components onto an AddressInfoEntity and opens AddressEditFragment with it. A failed
 * fetch opens the form with a blank entity, and the underlined tv_empty link opens it with null.
 * Places is initialized in onViewCreated before the text watcher is attached, so it is ready
 * before any request is made. The emptyAddress flag from the arguments is only passed on to
 * AddressEditFragment.create.
 */
package app.address

import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shop.adapter.PlacePredictionAdapter
import app.util.hideKeyboard
import app.util.logDebug
import app.util.setVisibleOrInvisible
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import net.prilevel.app.R
import net.prilevel.app.entry.commerce.AddressInfoEntity
import net.prilevel.app.widget.NormalEditText
import net.prilevel.app.widget.SemiBoldTextView

class LocationSearchFragment : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.bottom_location_search_layout
    override fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Stays null when the fragment has no arguments, which is the case whenever create receives
     * null.
     */
    private var emptyAddress: Boolean? = null

    private var adapter: PlacePredictionAdapter? = null

    private val textWatcher = object : TextWatcher {
        // Every non-empty change starts its own request, with no delay or cancellation of earlier
        // ones. Empty text passes true to setVisibleOrInvisible for both the list and tv_empty.
        override fun afterTextChanged(s: Editable) {
            if (s.toString().length > 0) {
                searchPlaces(s.toString())
            } else {
                requireView().findViewById<RecyclerView>(R.id.recycler_location).setVisibleOrInvisible(true)
                requireView().findViewById<SemiBoldTextView>(R.id.tv_empty).setVisibleOrInvisible(true)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    private fun searchPlaces(query: String) {
        // A new client and a fresh session token are made for every query, so each keystroke
        // counts as a separate autocomplete session.
        val placeClient = Places.createClient(requireContext())
        val token = AutocompleteSessionToken.newInstance()
        placeClient.findAutocompletePredictions(
            FindAutocompletePredictionsRequest.builder()
                .setSessionToken(token)
                .setQuery(query)
                .build()
        )
            .addOnSuccessListener { onPredictionsResult(it) }
            .addOnFailureListener { onPredictionsError(it) }
    }

    private fun onPredictionsResult(response: FindAutocompletePredictionsResponse) {
        val list = response.autocompletePredictions
        // With results, the list gets false and tv_empty true, and the adapter contents are
        // replaced. With none, both flags are reversed and the adapter keeps its previous items.
        if (list.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recycler_location).setVisibleOrInvisible(false)
            adapter?.replaceAll(list)
            requireView().findViewById<SemiBoldTextView>(R.id.tv_empty).setVisibleOrInvisible(true)
        }
        else {
            requireView().findViewById<RecyclerView>(R.id.recycler_location).setVisibleOrInvisible(true)
            requireView().findViewById<SemiBoldTextView>(R.id.tv_empty).setVisibleOrInvisible(false)
        }
    }
    private fun onPredictionsError(e: Exception) {
        // On failure the predictions are cleared and the visibility flags are left as they were.
        adapter?.clear()
    }

    /**
     * entity and emptyAddress reach only a newly created AddressEditFragment. If one already
     * exists under the tag, it is just shown again and the new entity is not passed to it.
     */
    private fun openAddressForm(entity: AddressInfoEntity?) {
        activity?.apply { hideKeyboard() }
        val tag = AddressEditFragment::class.java.simpleName
        // Show the existing edit fragment if there is one, otherwise add a new one
        parentFragmentManager.findFragmentByTag(tag)?.let {
            parentFragmentManager.beginTransaction()
                .show(it)
                .hide(this)
                .addToBackStack(tag)
                .commit()
        } ?: parentFragmentManager.apply {
            beginTransaction()
                .add(
                    R.id.bottom_sheet,
                    AddressEditFragment.create(entity, emptyAddress),
                    tag
                )
                .hide(this@LocationSearchFragment)
                .addToBackStack(tag)
                .commit()
        }
    }

    private fun initPlaces() {
        // The key comes from string resources, and this runs again on every onViewCreated.
        Places.initializeWithNewPlacesApiEnabled(requireContext(), resources.getString(R.string.google_maps_key))
        requireView().findViewById<NormalEditText>(R.id.edit_location).apply {
            addTextChangedListener(textWatcher)
        }

    }

    private fun onPredictionClick(position: Int) {
        // Returns early when the adapter is missing or has no item at that position.
        val prediction = adapter?.getItem(position) as AutocompletePrediction? ?: return

        // onPlaceFetched reads only the display name, address components and formatted address,
        // which are requested here along with the ID.
        val placeFields = listOf(
            Place.Field.ID,
            Place.Field.DISPLAY_NAME,
            Place.Field.ADDRESS_COMPONENTS,
            Place.Field.FORMATTED_ADDRESS
        )
        val placeRequest = FetchPlaceRequest.newInstance(prediction.placeId, placeFields)
        // Passing null asks for plain text without style spans; these values are used only for the
        // debug log.
        val fullText = prediction.getFullText(null)
        val primaryText = prediction.getPrimaryText(null)
        val secondaryText = prediction.getSecondaryText(null)
        logDebug("clicked item:full=$fullText..primary=$primaryText..secondary=$secondaryText")
        val placeClient = Places.createClient(requireContext())
        placeClient.fetchPlace(placeRequest)
            .addOnSuccessListener { onPlaceFetched(it) }
            .addOnFailureListener { onPlaceFetchError(it) }


    }

    private fun onPlaceFetched(response: FetchPlaceResponse) {
        val place = response.place
        val address = AddressInfoEntity()
        val name = place.displayName
        val addressComponents = place.addressComponents
        val placeAddress = place.formattedAddress

        Log.i("queryplace", "Place found: $name------$addressComponents-----$placeAddress")

        // The form is only opened when the place has address components
        place.addressComponents?.asList()
                ?.let { components ->
                    components.forEach { component ->
                        if (component.types.contains("postal_code")) {
                            address.zipCode = component.name

                        }
                        if (component.types.contains("sublocality_level_1")) {
                            address.district = component.shortName ?: component.name ?: ""
                        }
                        if (component.types.contains("administrative_area_level_1")) {
                            address.state = component.shortName ?: ""
                        }
                        if (component.types.contains("administrative_area_level_2")) {
                            address.city = component.name
                        }
                        if (component.types.contains("street_number")) {
                            address.houseNumber = component.name
                        }
                        if (component.types.contains("route")) {
                            address.streetAddress = component.name
                        }
                    }
                    openAddressForm(address)
                }
    }

    private fun onPlaceFetchError(e: Exception) {
        // A failed fetch still opens the form, with a blank entity rather than the null used by
        // the tv_empty link.
        openAddressForm(AddressInfoEntity())
    }

    private fun onEmptyAddressClick(view: View) {
        openAddressForm(null)
    }

    override fun onPause() {
        // Hides the keyboard that onViewCreated opened.
        KeyboardUtils.hideSoftInput(requireView().findViewById<NormalEditText>(R.id.edit_location))
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.run {
            // getBoolean returns false when arguments exist but lack the key.
            emptyAddress = getBoolean(ARGS_EMPTY_ADDRESS)
        }
        initPlaces()
        // The field is assigned before the RecyclerView reads it below; the click callback
        // supplies the adapter position.
        PlacePredictionAdapter(requireContext())
            .apply { adapter = this }
            .apply { setItemClickListener { onPredictionClick(it)  } }
        requireView().findViewById<RecyclerView>(R.id.recycler_location).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Qualified because inside apply a bare adapter would mean RecyclerView.adapter.
            adapter = this@LocationSearchFragment.adapter
        }

        requireView().findViewById<SemiBoldTextView>(R.id.tv_empty).apply {
            val paint = this.paint
            paint.isAntiAlias = true
            // OR keeps the existing paint flags while adding the underline.
            paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener {
                onEmptyAddressClick(it)
            }
        }
        KeyboardUtils.showSoftInput(requireView().findViewById<NormalEditText>(R.id.edit_location))
    }

    companion object Factory {

        private const val ARGS_EMPTY_ADDRESS = "empty_address"

        /**
         * The argument bundle is created only for a non-null flag, so a null flag leaves the
         * fragment's emptyAddress null.
         */
        fun create(emptyAddress: Boolean? = null): LocationSearchFragment {
            val fragment = LocationSearchFragment()
            if (emptyAddress != null) {
                fragment.arguments = Bundle().apply {
                    putBoolean(ARGS_EMPTY_ADDRESS, emptyAddress)
                }
            }
            return fragment
        }
    }
}
