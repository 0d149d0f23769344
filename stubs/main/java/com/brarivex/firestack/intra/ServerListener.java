// Stand-in for firestack's intra.ServerListener (gomobile interface): the backend ServerListener again.
package com.brarivex.firestack.intra;

public interface ServerListener extends com.brarivex.firestack.backend.ServerListener {}
