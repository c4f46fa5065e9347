package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The bundled tariffs as FareEngine reads them, their choice by position, own tariffs and quotes. */
@RunWith(RobolectricTestRunner.class)
public class TariffTest {

    AltaVoActivity main;

    @Before
    public void setUp() throws Exception {
        main = (AltaVoActivity) Start.launch();
    }

    @After
    public void tearDown() {
        FareEngine.tarifsfound = new ArrayList<tarifdata>();
        FareEngine.tarifsfoundCACHE = new ArrayList<tarifdata>();
        FareEngine.tarifsOWN = new ArrayList<tarifdata>();
        FareEngine.tarifsfoundSave.clear();
        FareEngine.tarifread = null;
        FareEngine.tarifreadlocal = null;
        FareEngine.tarifdetail = -1;
        FareEngine.whiteLabelling = null;
    }

    @Test
    public void bundledTariffsAreReadAndChosenByTheAreaThatHoldsThePosition() throws Exception {
        ArrayList<tarifdata> all = FareEngine.getTarifFromCache();
        assertEquals(2, all.size());
        assertEquals("Lausanne", all.get(0).area_desc);
        assertEquals(6.20, all.get(0).area_startingcharge, 1e-9);
        assertEquals("CHF", all.get(0).area_ccy);

        FareEngine.tarifsfound = new ArrayList<tarifdata>(all);
        main.selectTarifs(46.52, 6.63); // Lausanne: city and country tariff
        assertEquals(2, FareEngine.tarifsfound.size());
        FareEngine.tarifsfound = new ArrayList<tarifdata>(all);
        main.selectTarifs(47.37, 8.54); // Zurich: country tariff only
        assertEquals(1, FareEngine.tarifsfound.size());
        assertEquals("Switzerland", FareEngine.tarifsfound.get(0).area_desc);
        main.showtarifdetail(0);
        assertSame(FareEngine.tarifsfound.get(0), FareEngine.tarifreadlocal);
        FareEngine.tarifsfound = new ArrayList<tarifdata>(all);
        main.selectTarifs(48.85, 2.35); // Paris: none
        assertEquals(0, FareEngine.tarifsfound.size());
    }

    @Test
    public void theWashingtonBuildReadsItsOwnBundle() throws Exception {
        FareEngine.whiteLabelling.put("WASHINGTON", "Y");
        ArrayList<tarifdata> all = FareEngine.getTarifFromCache();
        assertEquals(1, all.size());
        assertEquals("USD", all.get(0).area_ccy);
        assertEquals("M", all.get(0).area_meas_unit);
    }

    @Test
    public void ownTariffsWrittenByTheScreenAreReadBackByTheMeter() {
        tarifdata own = new tarifdata();
        own.cleantarifreadOwn("Montreux", "Night");
        own.area_startingcharge = 7.5;
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(46.43);
        here.setLongitude(6.91);
        own.setCenterPointAndMap(here, null);
        FareEngine.tarifsOWN.add(own);
        main.createTariffOWNObject();

        FareEngine.tarifsOWN = new ArrayList<tarifdata>();
        FareEngine.getPlistOwn();
        assertEquals(1, FareEngine.tarifsOWN.size());
        tarifdata read = FareEngine.tarifsOWN.get(0);
        assertEquals("Night", read.area_tarifuserdesc);
        assertEquals(7.5, read.area_startingcharge, 1e-9);
        assertEquals(own.vectices, read.vectices);
        assertTrue(read.extras.isEmpty());
        assertTrue(AltaVoActivity.inPoly(46.43, 6.91, false, read));
    }

    @Test
    public void aQuoteCostsTheStartPlusTheStepsByDistanceOrBelowTheSlowSpeedByTime() throws Exception {
        main.tarifreadstatic = FareEngine.getTarifFromCache().get(0); // 6.20, 0.30 per 0.1 km or per 12 s
        assertEquals(6.20 + 100 * 0.30, main.staticprice(10000, 600, 0), 1e-9);   // 10 km at 60 km/h
        assertEquals(6.20 + 50 * 0.30, main.staticprice(10000, 600, 70), 1e-9);   // slower than 70 km/h: 600 s
    }
}
