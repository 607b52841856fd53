package com.dornemex.cosmic.ctrl.ext.immit;

import java.util.Set;

/**
 * What the hyperlink dialog asks of one of its tabs.
 */
public interface IHyperTabContext {

	/** The prefix of the links this tab makes, e.g. "BILL_LINK:". */
	String getHyperLinkPrefix();

	/** The display names of the tab's targets. */
	Set<String> getAlias();

	/** The tab's title. */
	String getDisplayName();
}
