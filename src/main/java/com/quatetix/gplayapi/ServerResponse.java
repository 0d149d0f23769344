package com.quatetix.gplayapi;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ServerResponse extends
        GeneratedMessageLite<ServerResponse, ServerResponse.Builder> implements
        // @@protoc_insertion_point(message_implements:com.quatetix.gplayapi.ServerResponse)
        ServerResponseOrBuilder {
    private ServerResponse() {
    }

    public interface ErrorOrBuilder extends
            // @@protoc_insertion_point(interface_extends:com.quatetix.gplayapi.ServerResponse.Error)
            MessageLiteOrBuilder {

        /**
         * <code>optional string message = 2;</code>
         *
         * @return Whether the message field is set.
         */
        boolean hasMessage();

        /**
         * <code>optional string message = 2;</code>
         *
         * @return The message.
         */
        String getMessage();

        /**
         * <code>optional string message = 2;</code>
         *
         * @return The bytes for message.
         */
        ByteString
        getMessageBytes();
    }

    /**
     * Protobuf type {@code com.quatetix.gplayapi.ServerResponse.Error}
     */
    public static final class Error extends
            GeneratedMessageLite<Error, Error.Builder> implements
            // @@protoc_insertion_point(message_implements:com.quatetix.gplayapi.ServerResponse.Error)
            ErrorOrBuilder {
        private Error() {
            message_ = "";
        }

        private int bitField0_;
        public static final int MESSAGE_FIELD_NUMBER = 2;
        private String message_;

        /**
         * <code>optional string message = 2;</code>
         *
         * @return Whether the message field is set.
         */
        @Override
        public boolean hasMessage() {
            return ((bitField0_ & 0x00000001) != 0);
        }

        /**
         * <code>optional string message = 2;</code>
         *
         * @return The message.
         */
        @Override
        public String getMessage() {
            return message_;
        }

        /**
         * <code>optional string message = 2;</code>
         *
         * @return The bytes for message.
         */
        @Override
        public ByteString
        getMessageBytes() {
            return ByteString.copyFromUtf8(message_);
        }

        /**
         * <code>optional string message = 2;</code>
         *
         * @param value The message to set.
         */
        private void setMessage(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000001;
            message_ = value;
        }

        /**
         * <code>optional string message = 2;</code>
         */
        private void clearMessage() {
            bitField0_ = (bitField0_ & ~0x00000001);
            message_ = getDefaultInstance().getMessage();
        }

        /**
         * <code>optional string message = 2;</code>
         *
         * @param value The bytes for message to set.
         */
        private void setMessageBytes(
                ByteString value) {
            message_ = value.toStringUtf8();
            bitField0_ |= 0x00000001;
        }

        public static Error parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Error parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Error parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Error parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Error parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Error parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Error parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static Error parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Error parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static Error parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Error parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static Error parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(Error prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code com.quatetix.gplayapi.ServerResponse.Error}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        Error, Builder> implements
                // @@protoc_insertion_point(builder_implements:com.quatetix.gplayapi.ServerResponse.Error)
                ErrorOrBuilder {
            // Construct using com.quatetix.gplayapi.ServerResponse.Error.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>optional string message = 2;</code>
             *
             * @return Whether the message field is set.
             */
            @Override
            public boolean hasMessage() {
                return instance.hasMessage();
            }

            /**
             * <code>optional string message = 2;</code>
             *
             * @return The message.
             */
            @Override
            public String getMessage() {
                return instance.getMessage();
            }

            /**
             * <code>optional string message = 2;</code>
             *
             * @return The bytes for message.
             */
            @Override
            public ByteString
            getMessageBytes() {
                return instance.getMessageBytes();
            }

            /**
             * <code>optional string message = 2;</code>
             *
             * @param value The message to set.
             * @return This builder for chaining.
             */
            public Builder setMessage(
                    String value) {
                copyOnWrite();
                instance.setMessage(value);
                return this;
            }

            /**
             * <code>optional string message = 2;</code>
             *
             * @return This builder for chaining.
             */
            public Builder clearMessage() {
                copyOnWrite();
                instance.clearMessage();
                return this;
            }

            /**
             * <code>optional string message = 2;</code>
             *
             * @param value The bytes for message to set.
             * @return This builder for chaining.
             */
            public Builder setMessageBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setMessageBytes(value);
                return this;
            }

            // @@protoc_insertion_point(builder_scope:com.quatetix.gplayapi.ServerResponse.Error)
        }

        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Error();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{
                            "bitField0_",
                            "message_",
                    };
                    String info =
                            "\u0001\u0001\u0000\u0001\u0002\u0002\u0001\u0000\u0000\u0000\u0002\u1008" +
                                    "\u0000";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<Error> parser = PARSER;
                    if (parser == null) {
                        synchronized (Error.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<Error>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    break;
                }
            }
            throw new NullPointerException();
        }

        private static final Error DEFAULT_INSTANCE;

        static {
            Error defaultInstance = new Error();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    Error.class, defaultInstance);
        }

        public static Error getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<Error> PARSER;

        public static com.google.protobuf.Parser<Error> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    private int bitField0_;
    public static final int ERROR_FIELD_NUMBER = 2;
    private ServerResponse.Error error_;

    /**
     * <code>optional .com.quatetix.gplayapi.ServerResponse.Error error = 2;</code>
     *
     * @return Whether the error field is set.
     */
    @Override
    public boolean hasError() {
        return ((bitField0_ & 0x00000001) != 0);
    }

    /**
     * <code>optional .com.quatetix.gplayapi.ServerResponse.Error error = 2;</code>
     *
     * @return The error.
     */
    @Override
    public ServerResponse.Error getError() {
        return error_ == null ? ServerResponse.Error.getDefaultInstance() : error_;
    }

    /**
     * <code>optional .com.quatetix.gplayapi.ServerResponse.Error error = 2;</code>
     */
    private void setError(Error value) {
        value.getClass();
        error_ = value;
        bitField0_ |= 0x00000001;
    }

    /**
     * <code>optional .com.quatetix.gplayapi.ServerResponse.Error error = 2;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeError(Error value) {
        value.getClass();
        if (error_ != null &&
                error_ != ServerResponse.Error.getDefaultInstance()) {
            error_ =
                    Error.newBuilder(error_).mergeFrom(value).buildPartial();
        } else {
            error_ = value;
        }
        bitField0_ |= 0x00000001;
    }

    /**
     * <code>optional .com.quatetix.gplayapi.ServerResponse.Error error = 2;</code>
     */
    private void clearError() {
        error_ = null;
        bitField0_ = (bitField0_ & ~0x00000001);
    }

    public static ServerResponse parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ServerResponse parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ServerResponse parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ServerResponse parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ServerResponse parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ServerResponse parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ServerResponse parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static ServerResponse parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ServerResponse parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static ServerResponse parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ServerResponse parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static ServerResponse parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(ServerResponse prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code com.quatetix.gplayapi.ServerResponse}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    ServerResponse, Builder> implements
            // @@protoc_insertion_point(builder_implements:com.quatetix.gplayapi.ServerResponse)
            ServerResponseOrBuilder {
        // Construct using com.quatetix.gplayapi.ServerResponse.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>optional .com.quatetix.gplayapi.ServerResponse.Error error = 2;</code>
         *
         * @return Whether the error field is set.
         */
        @Override
        public boolean hasError() {
            return instance.hasError();
        }

        /**
         * <code>optional .com.quatetix.gplayapi.ServerResponse.Error error = 2;</code>
         *
         * @return The error.
         */
        @Override
        public ServerResponse.Error getError() {
            return instance.getError();
        }

        /**
         * <code>optional .com.quatetix.gplayapi.ServerResponse.Error error = 2;</code>
         */
        public Builder setError(ServerResponse.Error value) {
            copyOnWrite();
            instance.setError(value);
            return this;
        }

        /**
         * <code>optional .com.quatetix.gplayapi.ServerResponse.Error error = 2;</code>
         */
        public Builder setError(
                ServerResponse.Error.Builder builderForValue) {
            copyOnWrite();
            instance.setError(builderForValue.build());
            return this;
        }

        /**
         * <code>optional .com.quatetix.gplayapi.ServerResponse.Error error = 2;</code>
         */
        public Builder mergeError(ServerResponse.Error value) {
            copyOnWrite();
            instance.mergeError(value);
            return this;
        }

        /**
         * <code>optional .com.quatetix.gplayapi.ServerResponse.Error error = 2;</code>
         */
        public Builder clearError() {
            copyOnWrite();
            instance.clearError();
            return this;
        }

        // @@protoc_insertion_point(builder_scope:com.quatetix.gplayapi.ServerResponse)
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ServerResponse();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "bitField0_",
                        "error_",
                };
                String info =
                        "\u0001\u0001\u0000\u0001\u0002\u0002\u0001\u0000\u0000\u0000\u0002\u1009" +
                                "\u0000";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<ServerResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (ServerResponse.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<ServerResponse>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                break;
            }
        }
        throw new NullPointerException();
    }

    private static final ServerResponse DEFAULT_INSTANCE;

    static {
        ServerResponse defaultInstance = new ServerResponse();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                ServerResponse.class, defaultInstance);
    }

    public static ServerResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<ServerResponse> PARSER;

    public static com.google.protobuf.Parser<ServerResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
