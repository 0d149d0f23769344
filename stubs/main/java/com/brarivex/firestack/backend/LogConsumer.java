// Stand-in for firestack's backend.LogConsumer (gomobile interface). The binding only names the type.
package com.brarivex.firestack.backend;

public interface LogConsumer {}
