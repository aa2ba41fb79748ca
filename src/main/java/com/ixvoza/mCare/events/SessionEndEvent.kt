/*
 * Event payload wrapping a Session; EventBus subscribers select it by this class.
 */
package com.ixvoza.mCare.events

import com.ixvoza.mCare.Session

class SessionEndEvent(val session: Session)
