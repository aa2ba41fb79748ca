package com.lorvolix.mva10.framework.tray.functions

import com.lorvolix.mva10.framework.tray.vo.TrayConfig

/**
 * Removes surplus tray items: with a tobi item the count is kept even and at most 4, otherwise at most 5.
 */
internal class TrayListLimiter : Function1<TrayConfig?, TrayConfig?> {
    override fun invoke(trayConfig: TrayConfig?): TrayConfig? {
        trayConfig?.trayItems?.apply {

            if (trayConfig.tobiItem == null) {

                if (this.size > 5) {

                    // Keeps the first five, so 7 items become 5.
                    this.removeAll { this.indexOf(it) >= 5 }

                }
            } else {

                // An odd count first loses its last entry: 5 becomes 4, and 7 becomes 6 and then
                // 4.
                if (this.size % 2 == 1) {
                    this.removeAt(this.size - 1)
                }

                if (this.size > 4) {
                    this.removeAll { this.indexOf(it) >= 4 }

                }
            }

        }

        return trayConfig
    }
}
