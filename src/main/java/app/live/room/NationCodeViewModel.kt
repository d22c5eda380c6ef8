package app.live.room

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.prilevel.app.app.App
import net.prilevel.app.entry.NationComparator
import net.prilevel.app.entry.NationInfoEntity

/**
 * The countries of the phone-number picker, read from assets/countries.json (name, code and
 * dial_code of each).
 */
class NationCodeViewModel : ViewModel() {

    /**
     * One answer of loadNations: the countries, or why they could not be read.
     */
    class State(val nations: List<NationInfoEntity>? = null, val error: String? = null)

    val state = MutableLiveData<State>()

    fun loadNations() {
        viewModelScope.launch {
            state.value = try {
                State(nations = withContext(Dispatchers.IO) { readNations() })
            } catch (e: Exception) {
                State(error = e.toString())
            }
        }
    }

    /**
     * Sorted by name, A to Z first and "#" for other initials; a letter row (type 1) stands before
     * the first country of each initial.
     */
    private fun readNations(): List<NationInfoEntity> {
        val json = App.instance.assets.open("countries.json").bufferedReader().use { it.readText() }
        val nations = Gson().fromJson(json, Array<NationInfoEntity>::class.java)
        for (nation in nations) {
            val initial = nation.name.substring(0, 1).uppercase()
            nation.sortLetters = if (initial[0] in 'A'..'Z') initial else "#"
        }
        val list = ArrayList<NationInfoEntity>()
        for (nation in nations.sortedWith(NationComparator().thenBy { it.name })) {
            if (list.isEmpty() || list.last().sortLetters != nation.sortLetters) {
                list.add(NationInfoEntity(nation.sortLetters, 1))
            }
            list.add(nation)
        }
        return list
    }
}
