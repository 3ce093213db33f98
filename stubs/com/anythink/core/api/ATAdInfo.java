// Stand-in for the TopOn (com.anythink) ad SDK's ATAdInfo: facts about a shown ad (none for the blank ad).
package com.anythink.core.api;

public class ATAdInfo {
}
