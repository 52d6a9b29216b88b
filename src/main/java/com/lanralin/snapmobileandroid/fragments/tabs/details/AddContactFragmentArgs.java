/*
 * Carries the two navigation arguments of the add-contact screen, a phone number string and a
 * NumberType, in a raw HashMap keyed "number" and "numberType". fromBundle copies them out of a
 * Bundle and stores null for a missing key, and toBundle writes them back under the same keys, so
 * both keys are present after a round trip. equals, hashCode and toString are built from the two
 * values.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.os.Bundle;
import android.os.Parcelable;

import com.lanralin.snapmobileandroid.helpers.NumberType;

import java.io.Serializable;
import java.util.HashMap;

public class AddContactFragmentArgs {
  /**
   * Raw map whose values the getters cast, so only a String may be stored under "number" and only
   * a NumberType under "numberType".
   */
  public final HashMap arguments = new HashMap();

  public AddContactFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static AddContactFragmentArgs fromBundle(Bundle bundle) {
    AddContactFragmentArgs __result = new AddContactFragmentArgs();
    // Sets the class loader so the NumberType value can be unmarshalled from the bundle.
    bundle.setClassLoader(AddContactFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("number")) {
      String number;
      number = bundle.getString("number");
      __result.arguments.put("number", number);
    } else {
      __result.arguments.put("number", null);
    }
    if (bundle.containsKey("numberType")) {
      // The test looks at the NumberType class, not at the value; if that class is neither
      // Parcelable nor Serializable, any bundle holding the key throws.
      if (Parcelable.class.isAssignableFrom(NumberType.class) || Serializable.class.isAssignableFrom(NumberType.class)) {
        NumberType numberType = (NumberType) bundle.get("numberType");
        __result.arguments.put("numberType", numberType);
      } else {
        throw new UnsupportedOperationException(NumberType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      __result.arguments.put("numberType", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public String getNumber() {
    return (String) arguments.get("number");
  }

  @SuppressWarnings("unchecked")
  public NumberType getNumberType() {
    return (NumberType) arguments.get("numberType");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("number")) {
      String number = (String) arguments.get("number");
      __result.putString("number", number);
    } else {
      __result.putString("number", null);
    }
    if (arguments.containsKey("numberType")) {
      NumberType numberType = (NumberType) arguments.get("numberType");
      // A null value takes the Parcelable branch, so it is stored as a null parcelable whatever
      // NumberType implements.
      if (Parcelable.class.isAssignableFrom(NumberType.class) || numberType == null) {
        __result.putParcelable("numberType", Parcelable.class.cast(numberType));
      } else if (Serializable.class.isAssignableFrom(NumberType.class)) {
        __result.putSerializable("numberType", Serializable.class.cast(numberType));
      } else {
        throw new UnsupportedOperationException(NumberType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // With no numberType entry the key is still written with null, which is why readers must
      // check the value and not only the key.
      __result.putSerializable("numberType", null);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    AddContactFragmentArgs that = (AddContactFragmentArgs) object;
    // Key presence and value are compared separately, so an entry holding null differs from a
    // missing entry; instances made by fromBundle always hold both keys.
    if (arguments.containsKey("number") != that.arguments.containsKey("number")) {
      return false;
    }
    if (getNumber() != null ? !getNumber().equals(that.getNumber()) : that.getNumber() != null) {
      return false;
    }
    if (arguments.containsKey("numberType") != that.arguments.containsKey("numberType")) {
      return false;
    }
    if (getNumberType() != null ? !getNumberType().equals(that.getNumberType()) : that.getNumberType() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Uses the usual 31-multiplier combination with 0 for null values, matching the value
    // comparison in equals.
    result = 31 * result + (getNumber() != null ? getNumber().hashCode() : 0);
    result = 31 * result + (getNumberType() != null ? getNumberType().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "AddContactFragmentArgs{"
        + "number=" + getNumber()
        + ", numberType=" + getNumberType()
        + "}";
  }
}
