/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): receiver of
 * the subscriptions the admin's management client takes (registrar board), as the client gets
 * them from its SUBSCRIBE handlers. */
package com.galvetix.sipadmin.management;

import com.galvetix.net.content.Content;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;

public interface SubscribeEventListener {
    boolean eventSubscribeRequired(HandlerPlugin h, int srid, String id, String publisher, String subscriber, Content c);

    void eventSubscribeRefresh(HandlerPlugin h, int srid, Content c);

    void eventUnsubscribe(HandlerPlugin h, int srid, Content c);
}
