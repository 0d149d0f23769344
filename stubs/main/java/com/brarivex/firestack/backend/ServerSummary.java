// Stand-in for firestack's backend.ServerSummary (gomobile struct). The binding only names the type.
package com.brarivex.firestack.backend;

public final class ServerSummary {}
