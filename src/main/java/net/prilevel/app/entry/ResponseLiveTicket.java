/*
 * Ticket list, a default ticket index and a Rate.
 */
package net.prilevel.app.entry;

import java.util.List;

public class ResponseLiveTicket {
    public int default_ticket_index = 0;
    public List<CoinBuyEntity> tickets;
    public Rate rate;
}
