// Stand-in for firestack's intra.Controller (gomobile interface): the backend Controller again.
package com.brarivex.firestack.intra;

public interface Controller extends com.brarivex.firestack.backend.Controller {}
