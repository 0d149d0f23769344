// Stand-in for firestack's backend.Router (gomobile interface). The binding only names the type.
package com.brarivex.firestack.backend;

public interface Router {}
