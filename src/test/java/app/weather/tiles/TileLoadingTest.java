/*
 * Tests how tile addresses are built and compared, how the shared tile loader fetches tiles from
 * the server the rule starts, and how the tile cache evicts entries. The loader reports each tile,
 * or a failure, through one listener, and the test reads those results in order. The rule wraps
 * the tile service so that every request reaching it increments a counter. The loader test uses
 * that count to tell network fetches from cache hits.
 */
package app.weather.tiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sydania.news.ServerRule;

import stubs.server.TileService;

/** Tile URLs, the loader's fetches from the stand-in tile server, and the tile cache. */
@RunWith(RobolectricTestRunner.class)
public class TileLoadingTest {
    /**
     * The prefix every built tile URL is expected to start with.
     */
    private static final String SERVER = "https://radartiles.example/swarmweb/";
    /**
     * JUnit builds a new instance for each test method, so the count starts at zero in each test.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /** The stand-in tile server, counting the requests that reach it. */
    @Rule
    public final ServerRule standIn = new ServerRule(server -> {
        TileService tiles = new TileService();
        server.register(TileService.HOST, exchange -> {
            requests.incrementAndGet();
            tiles.handle(exchange);
        });
    });

    @Test
    public void oneLayerIsAskedForByPathAndSeveralAsACompositeTile() {
        // A single layer goes in the path as layer/time/zoom/x/y: TileUrl(6, 12, 5, ...) yields
        // 5/6/12, so the third argument comes first. A non-null style is added only as a STYLE
        // query parameter.
        assertEquals(SERVER + "tile/radar/1700000900000/5/6/12.png",
                new TileUrl(6, 12, 5, "radar", null, "1700000900000").getUrl());
        assertEquals(SERVER + "tile/radar/1700000900000/5/6/12.png?STYLE=dark",
                new TileUrl(6, 12, 5, "radar", "dark", "1700000900000").getUrl());
        // A comma in the layer text switches to the composite form: the coordinates stay in the
        // path, and the layers, times and style move to query parameters.
        assertEquals(SERVER + "comptile/5/6/12.png?LAYERS=satellite,radar&TIMES=1,2&STYLES=dark",
                new TileUrl(6, 12, 5, "satellite,radar", "dark", "1,2").getUrl());
        // The lookup uses a freshly built but equal instance, so it finds the value only if
        // equality and hashing go by the tile's fields.
        Map<TileUrl, String> byTile = new HashMap<>();
        byTile.put(new TileUrl(6, 12, 5, "radar", null, "1"), "found");
        assertEquals("found", byTile.get(new TileUrl(6, 12, 5, "radar", null, "1")));
    }

    @Test
    public void aTileIsFetchedOnceThenServedFromTheCacheWhileAFailedOneIsAskedForAgain() throws Exception {
        // The listener can be called on another thread; the blocking queue hands the results to
        // the test. A LinkedBlockingQueue rejects null, so a failed load is recorded as the string
        // "failed".
        BlockingQueue<Object> loaded = new LinkedBlockingQueue<>();
        TileLoader loader = TileLoader.getInstance();
        loader.setListener((url, data) -> loaded.add(data == null ? "failed" : data));
        TileUrl tile = new TileUrl(3, 6, 4, "radar", null, "1700000300000");
        TileUrl unknownTime = new TileUrl(3, 6, 4, "radar", null, "1");
        loader.requestTiles(new ArrayList<>(Collections.singletonList(tile)), null, null);
        // poll waits up to ten seconds and returns null on timeout, so a tile that is never
        // reported fails assertNotNull below.
        byte[] first = (byte[]) loaded.poll(10, TimeUnit.SECONDS);
        loader.requestTiles(new ArrayList<>(Collections.singletonList(tile)), null, null);
        byte[] second = (byte[]) loaded.poll(10, TimeUnit.SECONDS);
        // The same tile with a time the service does not serve, so this load is expected to fail.
        loader.requestTiles(new ArrayList<>(Collections.singletonList(unknownTime)), null, null);
        Object failed = loaded.poll(10, TimeUnit.SECONDS);
        loader.requestTiles(new ArrayList<>(Collections.singletonList(unknownTime)), null, null);
        loaded.poll(10, TimeUnit.SECONDS);

        assertNotNull(first);
        // The body is expected to begin with the first two bytes of the PNG signature.
        assertEquals((byte) 0x89, first[0]);
        assertEquals('P', first[1]);
        assertArrayEquals(first, second);
        assertEquals("failed", failed);
        // Count trace: the first load fetches once, the second is served from the cache with no
        // request, and the unknown time is requested both times, giving 1 + 0 + 2 = 3. A failed
        // tile is therefore not cached.
        assertEquals(3, requests.get());
    }

    @Test
    public void theCacheDropsTheLeastRecentlyUsedTile() {
        TileUrl kept = new TileUrl(0, 0, 9, "cache", null, "0");
        TileUrl dropped = new TileUrl(1, 0, 9, "cache", null, "0");
        TileCache.put(kept, new byte[] {1});
        TileCache.put(dropped, new byte[] {2});
        // Reading kept makes it the most recently used entry, which leaves dropped as the least
        // recently used.
        TileCache.get(kept);
        // 2 + 299 = 301 entries in all. The test expects exactly one to be pushed out, dropped,
        // while kept survives.
        for (int i = 0; i < 299; i++) {
            TileCache.put(new TileUrl(i, 1, 9, "cache", null, "0"), new byte[0]);
        }

        assertArrayEquals(new byte[] {1}, TileCache.get(kept));
        assertNull(TileCache.get(dropped));
    }
}
