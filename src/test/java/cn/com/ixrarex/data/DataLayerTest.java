/*
 * Tests send requests through BLDataManager and check how each outcome is delivered. The first two
 * pass a Recorder delegate, poll with waitFor until one of its two slots is filled, then assert
 * which callback fired. The third chains except and then on getDataPromise and checks that a
 * successful result reaches the step after except.
 */
package cn.com.ixrarex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataResponse;

public class DataLayerTest extends AppTest {

	/** Records what a request's delegate is told. */
	static class Recorder implements BLDataResultDelegate {
		/**
		 * AtomicReferences let a value set in a callback be seen by the polling lambda in waitFor.
		 */
		final AtomicReference<String> success = new AtomicReference<>();
		final AtomicReference<String> failure = new AtomicReference<>();

		@Override
		public void onSuccess(BLRequest req, BLEntity entity, String response) {
			success.set(response);
		}

		@Override
		public void onFail(BLRequest req, String error) {
			failure.set(error);
		}

		@Override
		public void onFinal(BLRequest req) {
		}
	}

	@Test
	public void requestRoundTripsThroughTheDesEnvelope() throws Exception {
		Recorder r = new Recorder();
		BLDataManager.instance().fetchDataByRequestId("207",
				"{\"resource\":[{\"memberid\":\"\",\"resourceId\":252}]}", null, r);
		// The wait ends on either callback, so a failed request stops the wait too.
		waitFor("the answer", () -> r.success.get() != null || r.failure.get() != null);
		// The failure is checked first, so a failed request shows its error text in the assertion
		// message.
		assertEquals(null, r.failure.get());
		assertEquals(2, new JSONObject(r.success.get()).getJSONArray("documents1").length());
	}

	@Test
	public void failureEnvelopeReachesOnFail() {
		Recorder r = new Recorder();
		BLDataManager.instance().fetchDataByRequestId("53", "{\"type\":\"no_such_dictionary\"}", null, r);
		waitFor("the answer", () -> r.success.get() != null || r.failure.get() != null);
		assertEquals(null, r.success.get());
		// The failure text is used as the message, so a mismatch shows what the server said.
		assertTrue(r.failure.get(), r.failure.get().contains("no_such_dictionary"));
	}

	@Test
	public void aResultPassesExceptOnToTheNextStep() {
		AtomicReference<Object> next = new AtomicReference<>();
		BLDataManager.instance().getDataPromise("207", "{\"resource\":[{\"memberid\":\"\",\"resourceId\":252}]}", null)
				.except(error -> null)
				.then(result -> {
					next.set(result);
					return result;
				});
		// next stays null until the then step runs, so this wait ends only once the chain has gone
		// past except.
		waitFor("the step after except", () -> next.get() != null);
		assertTrue(String.valueOf(next.get()), next.get() instanceof BLBaseDataResponse);
	}
}
