/*
 * Checks SumUpManager's static terminal-id bookkeeping, the parsing of transaction states from
 * their wire strings, and how its payment calls answer through callbacks. Callback outcomes are
 * recorded as strings in call order, and the static state is reset before every test.
 */
package com.velmeren.Syncronization.Specific.Sumup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velmeren.isskit.Helpers.Callback;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SumUpManagerTest {
    private final List<String> mResults = new ArrayList<>();

    /**
     * Each outcome becomes success: or error: followed by the result or message, appended to the
     * shared list so order can be asserted.
     */
    private <T> Callback<T> recorder() {
        return new Callback<T>() {
            @Override
            public void onSuccess(T result) {
                mResults.add("success:" + result);
            }

            @Override
            public void onError(Exception error) {
                mResults.add("error:" + error.getMessage());
            }
        };
    }

    @Before
    public void setUp() {
        // The manager's state is static and would otherwise carry over between tests.
        SumUpManager.setTerminalId(null);
        SumUpManager.clearTerminalIds();
    }

    @Test
    public void terminalIdsKeepEachIdOnceAndTheFirstBecomesCurrent() {
        SumUpManager.addTerminalId("A");
        // The empty id is dropped and the repeated A stored once, while the first id added becomes
        // current.
        SumUpManager.addTerminalId("");
        SumUpManager.addTerminalId("B");
        SumUpManager.addTerminalId("A");
        assertEquals(List.of("A", "B"), SumUpManager.getTerminalIds());
        assertEquals("A", SumUpManager.getTerminalId());

        SumUpManager.setTerminalId("C");
        // setTerminalId adds a new id to the list, but an empty one becomes current without being
        // listed.
        SumUpManager.setTerminalId("");
        assertEquals(List.of("A", "B", "C"), SumUpManager.getTerminalIds());
        assertEquals("", SumUpManager.getTerminalId());

        SumUpManager.clearTerminalIds();
        assertTrue(SumUpManager.getTerminalIds().isEmpty());
    }

    @Test
    public void statesAreParsedByTheirWireValue() {
        assertEquals(SumUpManager.TransactionState.DuplicateCheckoutId, SumUpManager.TransactionState.fromValue("DUPLICATE_POS_CHECKOUT_ID"));
        assertEquals(SumUpManager.TransactionState.Unknown, SumUpManager.TransactionState.fromValue(null));
    }

    @Test
    public void paymentCallsFailAndResetSucceeds() {
        SumUpManager.startTransaction(new SumUpManager.ObjectsMap(), recorder());
        SumUpManager.refund(List.of(), recorder());
        // The assertion runs straight after, so all three callbacks must be called synchronously.
        SumUpManager.reset(recorder());

        String error = "error:SumUp is not available for kitchenDisplay";
        assertEquals(List.of(error, error, "success:null"), mResults);
    }
}
