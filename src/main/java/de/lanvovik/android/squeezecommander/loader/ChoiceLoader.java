/*
 * Builds a fixed list of selectable entries from a menu item. Each entry pairs a label from
 * choiceStrings with the matching choice of the item's do action and carries a radio flag for the
 * current selection. Nothing is fetched, so start and stop are empty. selectItem writes the chosen
 * position back onto the source item.
 */
package de.lanvovik.android.squeezecommander.loader;

import android.os.Handler;

import de.lanvovik.android.squeezecommander.mainmenu.MenuItemHelper;
import de.lanvovik.format.json.model.ActionException;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

public final class ChoiceLoader extends ItemListLoader {
    public ChoiceLoader(Handler handler, JsonItem jsonItem) {
        super(handler, null, null);
        this.currentItem = jsonItem;
        JsonItem action = MenuItemHelper.getAction(this.currentItem, "do");
        if (action != null) {
            JsonArray choices = action.getArray("choices");
            JsonArray choiceStrings = this.currentItem.getArray("choiceStrings");
            // selectedIndex is stored 1-based, so subtracting one aligns it with the loop index:
            // selectedIndex 2 marks i == 1, and a missing value gives -1, so no entry is marked.
            int selectedIndex = this.currentItem.optInt("selectedIndex", 0) - 1;
            if (choices != null) {
                if (choiceStrings != null) {
                    // The total follows the label count while the loop walks the choices, and
                    // choices without a non-empty label are skipped, so fewer items than
                    // totalCount can be added.
                    this.totalCount = choiceStrings.length();
                    for (int i = 0; i < choices.length(); i++) {
                        JsonItem choice = choices.getObject(i);
                        if (choice != null) {
                            String label = choiceStrings.getString(i);
                            if (!(choice == null || label == null || label.length() <= 0)) {
                                JsonItem entry = new JsonItem();
                                // A failing put is swallowed, and the partly filled entry is still
                                // added below.
                                try {
                                    entry.put("text", label);
                                    JsonItem actions = new JsonItem();
                                    actions.put("do", choice);
                                    entry.put("actions", actions);
                                    if (i == selectedIndex) {
                                        entry.put("radio", 1);
                                    } else {
                                        entry.put("radio", 0);
                                    }
                                } catch (Exception e) {
                                }
                                synchronized (this.items) {
                                    this.items.add(entry);
                                }
                            }
                        }
                    }
                }
            }
        }
        notifyRangeChanged(this.items.size(), getItemCount());
        if (isComplete()) {
            notifyChanged();
        }
    }

    @Override
    public final void start() {
    }

    @Override
    public final void stop() {
    }

    @Override
    public final void selectItem(int i) {
        super.selectItem(i);
        try {
            // Keeps the 1-based convention the constructor reads, so choosing row 0 stores 1.
            this.currentItem.put("selectedIndex", i + 1);
        } catch (ActionException e) {
            e.printStackTrace();
        }
    }
}
