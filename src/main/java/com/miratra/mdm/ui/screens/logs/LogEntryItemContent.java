/*
 * Draws the log entry at a given list index as a LogEntryCard inside a lazy list item. The typed
 * invoke checks the change bits for scope and index to decide whether to skip. Otherwise it opens
 * a group, remembers a tag-click callback tied to the view-model instance, and passes that
 * callback with the entry to LogEntryCard. The four-argument invoke unboxes its arguments and
 * forwards them to the typed one.
 */
package com.miratra.mdm.ui.screens.logs;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

// Item content of the log list: one LogEntryCard per entry, with a remembered tag-filter callback.
public final class LogEntryItemContent implements Function4 {
    private final List<LogEntry> items;
    private final LogsViewModel viewModel;

    public LogEntryItemContent(List<LogEntry> items, LogsViewModel viewModel) {
        this.items = items;
        this.viewModel = viewModel;
    }

    public void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma");
        // Bits 0xE describe the scope argument; if the caller left them unset, they become 4 when
        // the composer reports a change and 2 when it does not.
        if ((changed & 0xE) == 0) {
            changed |= (composer.changed(scope) ? 4 : 2);
        }
        // The index uses bits 0x70 in the same way: 32 means changed and 16 means unchanged.
        if ((changed & 0x70) == 0) {
            changed |= (composer.changed(index) ? 32 : 16);
        }
        // 146 includes the unchanged markers 2 and 16, so the body is skipped only when scope and
        // index are both unchanged and the composer is skipping.
        if (!((changed & 0x2DB) == 146 && composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-632812321, changed, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)");
            }
            Object entry = this.items.get(index);
            composer.startReplaceableGroup(-854550600);
            ComposerKt.sourceInformation(composer, "C*245@11872L30,245@11831L72:LogsScreen.kt#e5yuyd");
            composer.startReplaceableGroup(5004770);
            ComposerKt.sourceInformation(composer, "CC(remember):LogsScreen.kt#9igjgp");
            // The callback is rebuilt only when a different view-model instance arrives or nothing
            // is remembered yet, so LogEntryCard otherwise gets the same object.
            boolean invalid = composer.changedInstance(this.viewModel);
            Object value = composer.rememberedValue();
            if (invalid || value == Composer.Companion.getEmpty()) {
                value = new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String tag) {
                        viewModel.setTagFilter(tag);
                        return Unit.INSTANCE;
                    }
                };
                composer.updateRememberedValue(value);
            }
            Function1 onTagClick = (Function1) value;
            composer.endReplaceableGroup();
            LogsScreenKt.LogEntryCard((LogEntry) entry, onTagClick, composer, 0);
            composer.endReplaceableGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        this.invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
