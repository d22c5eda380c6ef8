/*
 * Shows saved addresses in a bottom sheet so the user can pick one or go on to add or edit an
 * address. On view creation it observes viewModel.addressList, renders whatever value is already
 * cached, then asks the view model to load addresses; each emission passes through showAddresses,
 * which builds the RecyclerView adapter once and afterwards only replaces its list. Tapping an
 * address stores it as the selection and dismisses. Tapping any other item opens the edit screen,
 * and the footer opens the location search; both hide this fragment in R.id.bottom_sheet and push
 * a back-stack entry, so Back returns here.
 */
package app.address

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import app.shop.adapter.AddressAdapter
import app.util.hideKeyboard
import net.prilevel.app.R
import net.prilevel.app.entry.commerce.AddressInfoEntity

class AddressListFragment : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.bottom_address_layout

    private var adapter: AddressAdapter? = null

    /**
     * Inside the lambda, adapter is the listener's parameter, not the field. Any item that is not
     * an AddressInfoEntity, including a null from getItemOrNull, opens the edit form instead of
     * being selected.
     */
    private val clickListener: OnItemClickListener by lazy {
        OnItemClickListener { adapter, view, position ->
            val any = adapter.getItemOrNull(position)
            if (any is AddressInfoEntity) {
                viewModel.setSelectedAddress(any)
                dismiss()
            } else {
                activity?.apply { hideKeyboard() }
                // The tag is the class's simple name, so the lookup finds the same instance that
                // the else branch adds under that tag.
                val tag = AddressEditFragment::class.java.simpleName
                // Show the existing edit fragment if there is one, otherwise add a new one
                parentFragmentManager.findFragmentByTag(tag)?.let {
                    parentFragmentManager.beginTransaction()
                        .show(it)
                        .hide(this@AddressListFragment)
                        .addToBackStack(tag)
                        .commit()
                } ?: parentFragmentManager.apply {
                    beginTransaction()
                        .add(
                            R.id.bottom_sheet,
                            AddressEditFragment.create(),
                            tag
                        )
                        .hide(this@AddressListFragment)
                        .addToBackStack(tag)
                        .commit()
                }
            }
        }
    }

    /**
     * Empty unless the arguments supply an id. It is read in onCreate and handed to AddressAdapter
     * only when the adapter is built, so later changes never reach the adapter.
     */
    private var selectedId = ""

    private fun showAddresses(list: List<AddressInfoEntity>?) {
        if (list != null) {
            // The adapter is built only on the first non-null list; later calls skip straight to
            // setList.
            if (adapter == null) {
                requireView().findViewById<RecyclerView>(R.id.recycler_address).apply {
                    layoutManager = LinearLayoutManager(requireContext())
                    adapter = AddressAdapter(selectedId).apply {
                        setOnItemClickListener(clickListener)
                        // The RecyclerView is passed as parent only for layout params;
                        // attachToRoot is false because addFooterView attaches the footer.
                        val footView = layoutInflater.inflate(
                            R.layout.foot_view_add_new,
                            requireView().findViewById(R.id.recycler_address),
                            false
                        )
                        footView.findViewById<TextView>(R.id.tv_text)?.apply {
                            text = getString(R.string.address)
                        }
                        footView.findViewById<ImageView>(R.id.iv_plus)?.apply {
                            setImageResource(R.drawable.ic_add_black_24dp)
                        }

                        footView.setOnClickListener {
                            onFootViewClick(footView)
                        }
                        addFooterView(footView)
                    }
                }.let {
                    // Inside apply, the assignment above set RecyclerView.adapter, because the
                    // receiver's property shadows the field. This copies it into the field so the
                    // next call skips construction.
                    adapter = it.adapter as AddressAdapter
                }
            }
            // A null list is ignored, so the previously shown items stay on screen.
            adapter?.setList(list)
        }
    }

    private fun onFootViewClick(footView: View) {
        activity?.apply { hideKeyboard() }
        val tag = LocationSearchFragment::class.java.simpleName
        // Show the existing search fragment if there is one, otherwise add a new one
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
                    LocationSearchFragment.create(),
                    tag
                )
                .hide(this@AddressListFragment)
                .addToBackStack(tag)
                .commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            selectedId = getString(ARGS_SELECTED) ?: ""
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.addressList.observe(viewLifecycleOwner) { showAddresses(it) }
        // Renders the cached value at once instead of waiting for the observer; repeated calls
        // only reset the list.
        showAddresses(viewModel.addressList.value)
        viewModel.loadAddresses()
    }

    companion object Factory {

        private const val ARGS_SELECTED = "key_selected"

        /**
         * onCreate reads ARGS_SELECTED back and falls back to "" if it is missing.
         */
        fun create(selectedId: String): AddressListFragment {
            val fragment = AddressListFragment()
            fragment.arguments = Bundle().apply {
                putString(ARGS_SELECTED, selectedId)
            }

            return fragment
        }
    }
}
