// Stand-in for DataFixerUpper's DataResult: a decoded or encoded value, or the reason there is none.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
	static <R> DataResult<R> success(R value) {
		return new Success<>(value);
	}

	/**
	 * The message is built at once, whereas DataFixerUpper keeps the supplier until the message is
	 * read; this error also holds no partial value for map or flatMap to carry.
	 */
	static <R> DataResult<R> error(Supplier<String> message) {
		return new Error<>(message.get());
	}

	Optional<R> result();

	<T> DataResult<T> map(Function<? super R, ? extends T> function);

	<T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);

	DataResult<R> ifSuccess(Consumer<? super R> action);

	DataResult<R> ifError(Consumer<? super Error<R>> action);

	record Success<R>(R value) implements DataResult<R> {
		@Override
		public Optional<R> result() {
			return Optional.of(value);
		}

		@Override
		public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
			return new Success<>(function.apply(value));
		}

		@Override
		public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
			return function.apply(value);
		}

		@Override
		public DataResult<R> ifSuccess(Consumer<? super R> action) {
			action.accept(value);
			return this;
		}

		@Override
		public DataResult<R> ifError(Consumer<? super Error<R>> action) {
			return this;
		}
	}

	record Error<R>(String message) implements DataResult<R> {
		@Override
		public Optional<R> result() {
			return Optional.empty();
		}

		@Override
		public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
			return new Error<>(message);
		}

		@Override
		public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
			return new Error<>(message);
		}

		@Override
		public DataResult<R> ifSuccess(Consumer<? super R> action) {
			return this;
		}

		@Override
		public DataResult<R> ifError(Consumer<? super Error<R>> action) {
			action.accept(this);
			return this;
		}
	}
}
