// Stand-in for firestack's intra.Console (gomobile interface): where the library's log goes.
package com.brarivex.firestack.intra;

import com.brarivex.firestack.backend.LogConsumer;

public interface Console {
    boolean logFD(long fd);

    LogConsumer logMemFD(long fd, long off, long limit, long flush);

    void log(int level, String msg);
}
