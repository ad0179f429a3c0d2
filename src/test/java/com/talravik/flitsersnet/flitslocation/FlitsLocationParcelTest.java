/*
 * Round-trips both camera types through an Android Parcel and compares every field of the copy.
 * Any field lost between writeToParcel and the creator fails the test.
 */
package com.talravik.flitsersnet.flitslocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import com.talravik.flitsersnet.AppTestBase;

import org.junit.Test;

public class FlitsLocationParcelTest extends AppTestBase {

	private static Object copy(Parcelable item, Parcelable.Creator<?> creator) {
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// Rewinding to position 0 is required; otherwise the creator would start reading at the
		// end of what was just written.
		parcel.setDataPosition(0);
		return creator.createFromParcel(parcel);
	}

	@Test
	public void variabelFlitserKeepsEveryField() {
		VariabelFlitser v = new VariabelFlitser();
		v.setID("var1"); v.setWeg("A12"); v.setLatitude(52.04); v.setLongitude(4.6); v.setHmp("20.5"); v.setDatum("2024-05-13");
		v.setRichting("Arnhem"); v.setVan("Den Haag"); v.setExtra("laser"); v.setUser("Kees"); v.setUserBev("Anouk"); v.setTijdBev("08:00");
		VariabelFlitser c = (VariabelFlitser) copy(v, VariabelFlitser.CREATOR);
		assertEquals("var1|A12|52.04|4.6|20.5|2024-05-13|Arnhem|Den Haag|laser|Kees|Anouk|08:00",
				String.join("|", c.getID(), c.getWeg(), "" + c.getLatitude(), "" + c.getLongitude(), c.getHmp(), c.getDatum(),
						c.getRichting(), c.getVan(), c.getExtra(), c.getUser(), c.getUserBev(), c.getTijdBev()));
	}

	@Test
	public void vasteFlitserKeepsEveryFieldAndItsTypeOrNone() {
		VasteFlitser v = new VasteFlitser();
		v.setID("vas2"); v.setWeg("A12"); v.setLatitude(52.0687); v.setLongitude(4.995); v.setPlaats("De Meern"); v.setSnelheid("100");
		// Type 5 comes back with title Traject controle and type TRAJECT_CONTROLE, so setFlitsType
		// turns the number into both.
		v.setFlitsType(5);
		VasteFlitser c = (VasteFlitser) copy(v, VasteFlitser.CREATOR);
		assertEquals("vas2|A12|52.0687|4.995|De Meern|100|Traject controle|TRAJECT_CONTROLE",
				String.join("|", c.getID(), c.getWeg(), "" + c.getLatitude(), "" + c.getLongitude(), c.getPlaats(), c.getSnelheid(),
						c.getTitle(), "" + c.getType()));
		// A null type must come back through the parcel as null.
		v.setType(null);
		assertNull(((VasteFlitser) copy(v, VasteFlitser.CREATOR)).getType());
	}
}
