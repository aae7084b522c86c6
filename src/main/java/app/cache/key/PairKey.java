/*
 * Key that pairs a value with an Owner: two keys are equal only for the very same value object and
 * equal owners, and the hash sums the value's hash and the owner id's hash.
 */
package app.cache.key;

final class PairKey {

    final Object value;

    final Owner owner;

    volatile boolean valid;

    PairKey(final Object value, final Owner owner) {
        this.value = value;
        this.owner = owner;
        this.valid = true;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof PairKey)) {
            return false;
        }

        final PairKey p = (PairKey) obj;
        // The value is compared by identity, the owner by equality
        return value == p.value && owner.equals(p.owner);
    }

    @Override
    public int hashCode() {
        return value.hashCode() + owner.id.hashCode();
    }
}
