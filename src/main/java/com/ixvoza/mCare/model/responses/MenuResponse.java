/*
 * After deserialization, puts the menus in shape for use: on a successful status, each menu's
 * entries are sorted by their order value and each entry is given a link back to the menu that
 * holds it. Callers that read menus before onSerializationFinished runs see the entries in their
 * incoming order and without parent links.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.Menu;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.network.ValidationException;
import com.ixvoza.mCare.utils.ListUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MenuResponse extends BaseResponse {

    protected List<Menu> menu;

    /**
     * Getter for the field <code>menu</code>.
     *
     * @return the <code>menu</code>
     */
    public List<Menu> getMenu() {
        return menu;
    }

    @Override
    public void onSerializationFinished() throws ValidationException {
        // The base class step runs first, and any ValidationException it throws stops the sorting
        // and linking below.
        super.onSerializationFinished();

        // A failed status, or a null or empty menu list, leaves everything as it was.
        if (getStatusCodeEnum().isSuccess() && !ListUtils.isEmpty(this.menu)) {
            for (Menu parentMenu : menu) {
                List<MenuEntry> menuEntrys = parentMenu.getMenuEntrys();
                if (!ListUtils.isEmpty(menuEntrys)) {
                    // Sorts the entry list in place in ascending order. For example, orders 3, 1,
                    // 2 become 1, 2, 3. Collections.sort is stable, so entries with equal order
                    // keep their incoming sequence.
                    Collections.sort(menuEntrys, new Comparator<MenuEntry>() {
                        @Override
                        public int compare(MenuEntry item1, MenuEntry item2) {
                            return item1.getOrder() - item2.getOrder();
                        }
                    });

                    // Each entry gets its parent menu set here, so code that starts from an entry
                    // can find its menu.
                    for (MenuEntry menuEntry : menuEntrys) {
                        menuEntry.setParentMenu(parentMenu);
                    }
                }
            }
        }
    }

    /**
     * Setter for the field <code>menu</code>.
     *
     * @param menu the <code>menu</code> to set
     */
    public void setMenu(List<Menu> menu) {
        this.menu = menu;
    }
}
