// Stand-in for firestack's intra.ProxyListener (gomobile interface): the backend ProxyListener again.
package com.brarivex.firestack.intra;

public interface ProxyListener extends com.brarivex.firestack.backend.ProxyListener {}
