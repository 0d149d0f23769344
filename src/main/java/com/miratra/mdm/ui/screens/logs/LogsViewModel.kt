/*
 * Lists the days that have log files, reads the chosen day's files on an IO thread, parses each
 * line into a LogEntry, and publishes everything through one StateFlow of LogsUiState. refresh
 * keeps the current date if it still exists, otherwise picks the first listed date, then loads it.
 * setDate also clears the tag filter before loading. Tab, tag and search setters only edit state,
 * and visibleEntries applies them to the stored entries when called. Export runs separately and is
 * guarded by isExporting.
 */
package com.miratra.mdm.ui.screens.logs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.utils.FileLogger
import com.miratra.mdm.utils.log.LogReportBuilder
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlin.io.readLines
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Backs the log viewer: podgląd wpisów z poziomem, tagiem i czasem + filtr po dacie.
 * Czyta pliki dnia z [FileLogger] i parsuje linie do [LogEntry]. Eksport przez
 * [LogReportBuilder.exportFile].
 */
@HiltViewModel
class LogsViewModel @Inject constructor(
    private val reportBuilder: LogReportBuilder,
) : ViewModel() {

    private val _uiState = MutableStateFlow(LogsUiState())
    val uiState: StateFlow<LogsUiState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            val dates = withContext(Dispatchers.IO) {
                // If listing dates fails, this counts as having no dates, so loadSelected later
                // clears the entries.
                runCatching { FileLogger.availableDates() }.getOrDefault(emptyList())
            }
            val current = _uiState.value.selectedDate
            // A previously chosen date survives a refresh only while it is still listed; otherwise
            // the first listed date is used, or null when the list is empty.
            val selected = when {
                current != null && current in dates -> current
                else -> dates.firstOrNull()
            }
            _uiState.update { it.copy(availableDates = dates, selectedDate = selected) }
            loadSelected()
        }
    }

    fun setView(view: LogView) = _uiState.update { it.copy(view = view) }

    fun setDate(date: String) {
        // Choosing the already selected date starts no reload.
        if (_uiState.value.selectedDate == date) return
        _uiState.update { it.copy(selectedDate = date, tagFilter = null) }
        viewModelScope.launch { loadSelected() }
    }

    fun setSearch(value: String) = _uiState.update { it.copy(search = value) }

    fun setTagFilter(tag: String?) = _uiState.update { it.copy(tagFilter = tag) }

    /**
     * Eksportuje raport przez [LogReportBuilder.exportFile] i przekazuje plik.
     * Przy błędzie nie ustawia stanu błędu i nie woła callbacka.
     */
    fun export(onReady: (File) -> Unit) {
        // Taps that arrive while an export is running are ignored.
        if (_uiState.value.isExporting) return
        viewModelScope.launch {
            _uiState.update { it.copy(isExporting = true) }
            // A thrown error becomes null, so isExporting is reset in both cases and onReady runs
            // only when a file was produced.
            val file = runCatching { reportBuilder.exportFile() }.getOrNull()
            _uiState.update { it.copy(isExporting = false) }
            if (file != null) onReady(file)
        }
    }

    /** Wpisy po zastosowaniu zakładki, filtra tagu i wyszukiwania. */
    fun visibleEntries(state: LogsUiState): List<LogEntry> {
        val q = state.search.trim().lowercase()
        return state.entries.filter { e ->
            val byView = when (state.view) {
                // PROBLEMS keeps W, E and F, while MAIN hides only D and V. An 'I' entry therefore
                // shows in MAIN and ALL but not in PROBLEMS.
                LogView.PROBLEMS -> e.level == 'W' || e.level == 'E' || e.level == 'F'
                LogView.MAIN -> e.level != 'D' && e.level != 'V'
                LogView.ALL -> true
            }
            val byTag = state.tagFilter == null || e.tag == state.tagFilter
            // Search is case-insensitive over message and tag, and a blank or whitespace-only
            // query matches every entry.
            val bySearch = q.isEmpty() ||
                e.message.lowercase().contains(q) ||
                e.tag.lowercase().contains(q)
            byView && byTag && bySearch
        }
    }

    private suspend fun loadSelected() {
        val date = _uiState.value.selectedDate ?: run {
            _uiState.update { it.copy(entries = emptyList(), isLoading = false) }
            return
        }
        val (entries, truncated) = withContext(Dispatchers.IO) { readEntries(date) }
        _uiState.update {
            // If the user switched dates during the read, the stale result is dropped and the
            // newer load sets isLoading and the entries.
            if (it.selectedDate != date) it
            else it.copy(entries = entries, isLoading = false, truncated = truncated)
        }
    }

    /**
     * Parsuje pliki dnia, dokleja wcięte linie kontynuacji do poprzedniego wpisu,
     * obcina do [MAX_ENTRIES] ostatnich i zwraca od najnowszego.
     */
    private fun readEntries(date: String): Pair<List<LogEntry>, Boolean> {
        val out = ArrayList<LogEntry>()
        for (file in FileLogger.filesForDate(date)) {
            val lines = runCatching { file.readLines() }.getOrDefault(emptyList())
            for (line in lines) {
                // A line indented by four spaces is appended to the previous entry's message.
                // Before any entry exists, it falls to the next branch and is parsed as its own
                // entry.
                if (line.startsWith("    ") && out.isNotEmpty()) {
                    val last = out.removeAt(out.lastIndex)
                    out.add(last.copy(message = last.message + "\n" + line.trimStart()))
                } else if (line.isNotBlank()) {
                    out.add(parseLine(line))
                }
            }
        }
        // With 3500 parsed entries, truncated is true and only the last 3000 in file order are
        // kept, then reversed so the newest comes first.
        val truncated = out.size > MAX_ENTRIES
        val newestFirst = out.takeLast(MAX_ENTRIES).asReversed()
        return newestFirst to truncated
    }

    private fun parseLine(line: String): LogEntry {
        // "yyyy-MM-dd HH:mm:ss.SSS X [Tag]: msg"  →  czas = 23 znaki, potem poziom.
        if (line.length < 24) return LogEntry("", 'I', "", line)
        val time = line.substring(0, 23)
        val rest = line.substring(23) // " X [Tag]: msg"
        val open = rest.indexOf('[')
        val close = rest.indexOf("]: ")
        return if (open >= 0 && close >= open) {
            // The level is the single character between the timestamp and '['. If that text is
            // empty or longer than one character, it defaults to 'I'.
            val level = rest.substring(0, open).trim().singleOrNull() ?: 'I'
            // The tag ends at the first "]: ", so a later "]: " stays inside the message.
            val tag = rest.substring(open + 1, close)
            val message = rest.substring(close + 3)
            LogEntry(time, level, tag, message)
        } else {
            // Lines without the bracketed tag keep their full text, including any timestamp, as
            // the message.
            LogEntry("", 'I', "", line)
        }
    }

    private companion object {
        /** Tyle najnowszych wpisów dnia trafia na listę. */
        const val MAX_ENTRIES = 3000
    }
}
