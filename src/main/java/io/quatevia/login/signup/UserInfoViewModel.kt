/*
 * Holds sign-up form state and publishes it through RxJava subjects. Setting nickname validates it
 * locally, then asks UserRequest.isDuplicate on an io thread, emitting CHECKING and then the
 * result. isFilledOut is true only when the nickname state is VALID, a year is set and
 * eulaAgreement is true. The owner must call destroy.
 */
package io.quatevia.login.signup

import android.text.TextUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.quatevia.login.request.UserRequest

class UserInfoViewModel(private val fcmToken: String) {

    enum class NicknameState {
        NONE,
        CHECKING,
        DUPLICATED,
        INVALID,
        VALID
    }

    enum class Gender(val value: String) {
        MALE("M"),
        FEMALE("F")
    }

    var nickname: String = ""
        set(value) {
            field = value
            // A check still running for the previous nickname is disposed, so its late result
            // cannot overwrite the state of this one.
            nicknameCheck?.let { compositeDisposable.remove(it) }
            when {
                value.contains(" ") -> {
                    nicknameCheckState.onNext(NicknameState.INVALID)
                }
                // Example: "a" or an 11-character name is INVALID, while "ab" goes on to the
                // server check.
                TextUtils.isEmpty(value) || value.length < 2 || value.length > 10 -> {
                    nicknameCheckState.onNext(NicknameState.INVALID)
                }
                else -> {
                    nicknameCheckState.onNext(NicknameState.CHECKING)

                    compositeDisposable.add(
                            UserRequest.isDuplicate(value, fcmToken)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        nicknameCheckState.onNext(if (it) NicknameState.DUPLICATED else NicknameState.VALID)
                                    }, {
                                        nicknameCheckState.onNext(NicknameState.DUPLICATED)
                                    }).also { nicknameCheck = it })
                }
            }
        }

    private var _isValidEmail: Boolean = false
    private var nicknameCheck: Disposable? = null
    /**
     * Starts at NONE; the year and eulaAgreement setters read its current value.
     */
    val nicknameCheckState: BehaviorSubject<NicknameState> = BehaviorSubject.createDefault(NicknameState.NONE)

    val defaultYear: Int = 1990

    var year: Int? = null
        set(value) {
            field = value
            // These setters only recompute isFilledOut and never restart the nickname check.
            isFilledOut.onNext(nicknameCheckState.value == NicknameState.VALID && year != null && eulaAgreement)
        }
    val gender: BehaviorSubject<Gender> = BehaviorSubject.createDefault(Gender.FEMALE)
    var eulaAgreement: Boolean = false
        set(value) {
            field = value
            isFilledOut.onNext(nicknameCheckState.value == NicknameState.VALID && year != null && eulaAgreement)
        }

    val isFilledOut: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    init {
        // Subscribing here emits the initial NONE at once, so isFilledOut starts false, and each
        // later nickname state recomputes it.
        compositeDisposable.add(
                nicknameCheckState.map { state ->
                    state == NicknameState.VALID && year != null && eulaAgreement
                }.subscribe { filledOut ->
                    isFilledOut.onNext(filledOut)
                }
        )
    }

    fun destroy() {
        compositeDisposable.clear()
        // After dispose, any check later added by setting nickname is disposed immediately.
        compositeDisposable.dispose()
    }
}
