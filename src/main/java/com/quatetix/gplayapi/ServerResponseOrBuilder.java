package com.quatetix.gplayapi;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Implemented by ServerResponse and its Builder; getError returns the default Error when unset, so
 * check hasError instead.
 */
public interface ServerResponseOrBuilder extends
        // @@protoc_insertion_point(interface_extends:com.quatetix.gplayapi.ServerResponse)
        MessageLiteOrBuilder {

    /**
     * <code>optional .com.quatetix.gplayapi.ServerResponse.Error error = 2;</code>
     *
     * @return Whether the error field is set.
     */
    boolean hasError();

    /**
     * <code>optional .com.quatetix.gplayapi.ServerResponse.Error error = 2;</code>
     *
     * @return The error.
     */
    ServerResponse.Error getError();
}
