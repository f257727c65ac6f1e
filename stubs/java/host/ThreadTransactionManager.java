/*
 * Stand-in for the application server's JTA transaction manager (bound at java:/TransactionManager).
 * One transaction per thread; work joins it by enlisting an XAResource (the persistence stand-in
 * enlists its JDBC connection), which commit and rollback then complete.
 */
package host;

import java.util.ArrayList;
import java.util.List;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

public class ThreadTransactionManager implements TransactionManager {

    private final ThreadLocal<Tx> current = new ThreadLocal<>();

    public void begin() throws NotSupportedException {
        if (current.get() != null) {
            throw new NotSupportedException("a transaction is already active on this thread");
        }
        current.set(new Tx());
    }

    public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException {
        Tx tx = active();
        current.remove();
        tx.commit();
    }

    public void rollback() throws SystemException {
        Tx tx = active();
        current.remove();
        tx.rollback();
    }

    public int getStatus() {
        Tx tx = current.get();
        return tx == null ? Status.STATUS_NO_TRANSACTION : tx.status;
    }

    public Transaction getTransaction() {
        return current.get();
    }

    public void setRollbackOnly() throws SystemException {
        active().setRollbackOnly();
    }

    /**
     * The timeout is ignored in this stub, so transactions never time out, unlike a JTA manager,
     * which applies it to transactions begun later.
     */
    public void setTransactionTimeout(int seconds) {
    }

    public Transaction suspend() {
        Tx tx = current.get();
        current.remove();
        return tx;
    }

    public void resume(Transaction tx) throws InvalidTransactionException {
        if (!(tx instanceof Tx) || ((Tx) tx).status != Status.STATUS_ACTIVE && ((Tx) tx).status != Status.STATUS_MARKED_ROLLBACK) {
            throw new InvalidTransactionException("not an active transaction: " + tx);
        }
        // This stub replaces a transaction already on the thread, where a JTA manager throws
        // IllegalStateException.
        current.set((Tx) tx);
    }

    private Tx active() throws SystemException {
        Tx tx = current.get();
        if (tx == null) {
            throw new IllegalStateException("no transaction on this thread");
        }
        return tx;
    }

    static class Tx implements Transaction {
        int status = Status.STATUS_ACTIVE;
        private final List<XAResource> resources = new ArrayList<>();
        private final List<Synchronization> syncs = new ArrayList<>();

        /**
         * Enlisting only records the resource here; a JTA manager also calls its start with a
         * branch id.
         */
        public boolean enlistResource(XAResource res) {
            if (!resources.contains(res)) {
                resources.add(res);
            }
            return true;
        }

        public boolean delistResource(XAResource res, int flag) {
            // Delisting drops the resource, so it is not completed, whereas JTA ends its work and
            // still commits or rolls it back.
            return resources.remove(res);
        }

        public void registerSynchronization(Synchronization sync) {
            syncs.add(sync);
        }

        public int getStatus() {
            return status;
        }

        public void setRollbackOnly() {
            status = Status.STATUS_MARKED_ROLLBACK;
        }

        public void commit() throws RollbackException, SystemException {
            if (status == Status.STATUS_MARKED_ROLLBACK) {
                rollback();
                throw new RollbackException("transaction was marked for rollback");
            }
            for (Synchronization s : syncs) {
                s.beforeCompletion();
            }
            status = Status.STATUS_COMMITTING;
            try {
                for (XAResource r : resources) {
                    r.commit(null, true);
                }
            } catch (XAException e) {
                rollback();
                throw (RollbackException) new RollbackException("commit failed: " + e.getMessage()).initCause(e);
            }
            finish(Status.STATUS_COMMITTED);
        }

        public void rollback() throws SystemException {
            status = Status.STATUS_ROLLING_BACK;
            SystemException failure = null;
            for (XAResource r : resources) {
                try {
                    r.rollback(null);
                } catch (XAException e) {
                    failure = (SystemException) new SystemException(e.getMessage()).initCause(e);
                }
            }
            finish(Status.STATUS_ROLLEDBACK);
            if (failure != null) {
                throw failure;
            }
        }

        private void finish(int end) {
            status = end;
            for (Synchronization s : syncs) {
                s.afterCompletion(end);
            }
        }
    }
}
