/*
 * Holds the state every beacon shares: a creation timestamp, collector and deferral flags, and the
 * page-level view group, A/B test, positional custom dimensions and name-keyed deferred
 * dimensions, all copied from MPulseInternal when the beacon is built. validate resolves deferred
 * dimensions against the loaded config into the positional array. serialize then copies the
 * timestamp, type and dimensions into a batch record builder, so values resolved by validate reach
 * only records serialized after it. Subclasses override getBeaconType and getDuration.
 */
package com.dalnonex.mpulse.core.beacons;

import com.dalnonex.mpulse.core.MPLog;
import com.dalnonex.mpulse.core.MPulseInternal;
import com.dalnonex.mpulse.core.beacons.collector.BeaconType;
import com.dalnonex.mpulse.core.collection.ClientBeaconBatch;
import com.dalnonex.mpulse.core.config.MPConfig;
import com.dalnonex.mpulse.core.config.MPConfigDimension;
import com.dalnonex.mpulse.core.config.MPConfigPageParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * An abstract class that describes the interface of
 * a beacon.
 *
 */
public abstract class MPBeacon
{
    private static final String LOG_TAG = "MPBeacon";

    /**
     * Creation time, replaced by resetTimestamp; serialize sends it as milliseconds since the
     * epoch.
     */
    private Date _timestamp;

    private boolean _addedToCollector;
    private String _viewGroup = "";
    private String _abTest = "";
    private String[] _customDimensions = null;
    /**
     * Dimension values keyed by dimension name, whose array positions are unknown until the config
     * is loaded; validate moves them into _customDimensions.
     */
    private Map<String, String> _deferredCustomDimensions = null;

    private boolean _deferrable = true;

    public MPBeacon()
    {
        _timestamp = new Date();
        _addedToCollector = false;

        updatePageDimensions();
    }

    public Date getTimestamp()
    {
        return _timestamp;
    }

    public void resetTimestamp()
    {
        _timestamp = new Date();
    }

    public boolean addedToCollector()
    {
        return _addedToCollector;
    }

    public void setAddedToCollector(boolean addedToCollector)
    {
        _addedToCollector = addedToCollector;
    }

    public String getViewGroup()
    {
        return _viewGroup;
    }

    public void setViewGroup(String viewGroup)
    {
        _viewGroup = viewGroup;
    }

    public String getAbTest()
    {
        return _abTest;
    }

    public void setAbTest(String abTest)
    {
        _abTest = abTest;
    }

    public void setCustomDimensions(String[] customDimensions)
    {
        _customDimensions = customDimensions;
    }

    public String[] getCustomDimensions()
    {
        return _customDimensions;
    }

    public boolean isDeferable()
    {
        return _deferrable;
    }

    public void setDeferable(boolean deferrable)
    {
        _deferrable = deferrable;
    }

    public double getDuration()
    {
        return -1;
    }

    /**
     * Override this method and return the correct
     * BeaconType for your beacon.
     *
     * @return The MPulse BeaconType for this beacon.
     */
    public BeaconType getBeaconType()
    {
        return BeaconType.BATCH;
    }

    /**
     * A null builder is ignored. Only non-empty A/B test and view group strings are written, so
     * the empty defaults leave those record fields unset.
     */
    public void serialize(ClientBeaconBatch.ClientBeaconRecord.Builder record)
    {
        if (record == null)
        {
            return;
        }

        record.timestamp = _timestamp.getTime();

        // The beacon type is mapped by its index into the batch's own type list; an index past the
        // end leaves beacon_type unset.
        if (getBeaconType().getIndex() < ClientBeaconBatch.BeaconType.values().length)
        {
            record.beacon_type = ClientBeaconBatch.BeaconType.values()[getBeaconType().getIndex()];
        }

        if (_abTest != null && _abTest.length() > 0)
        {
            record.ab_test = _abTest;
        }

        if (_viewGroup != null && _viewGroup.length() > 0)
        {
            record.page_group = _viewGroup;
        }

        if (_customDimensions != null)
        {
            record.custom_dimensions = new ArrayList<String>();

            // Each position is kept, and null or empty entries are sent as "", so indexes still
            // match the configured dimensions; e.g. {"a", null, "c"} becomes ["a", "", "c"].
            for (int i = 0; i < _customDimensions.length; i++)
            {
                String dimension = "";
                if (_customDimensions[i] != null && _customDimensions[i].length() > 0)
                {
                    dimension = _customDimensions[i];
                }

                record.custom_dimensions.add(dimension);
            }
        }
    }

    /**
     * Returns true when nothing is deferred or every deferred entry was handled. Entries are
     * removed both when applied and when their name is unknown, so only a missing config or an
     * exception part-way through leaves some behind and yields false; a later call retries those.
     */
    public boolean validate()
    {
        if (_deferredCustomDimensions != null && !_deferredCustomDimensions.isEmpty())
        {
            try
            {
                MPConfigPageParams pageParams = MPConfig.sharedInstance().getConfig();
                if (pageParams != null)
                {
                    Iterator<Map.Entry<String, String>> iterator = _deferredCustomDimensions.entrySet().iterator();
                    while (iterator.hasNext())
                    {
                        Map.Entry<String, String> entry = iterator.next();
                        String dimensionName = entry.getKey();

                        MPConfigDimension dimension = pageParams.getDimension(dimensionName);
                        if (dimension != null)
                        {
                            // The config supplies the array position for the name; if
                            // _customDimensions is null or too short, the exception lands in the
                            // catch below and this entry stays deferred.
                            _customDimensions[dimension.getIndex()] = entry.getValue();
                        }
                        else
                        {
                            MPLog.warn(LOG_TAG, "Dimension '" + dimensionName + "' not found in config, removing.");
                        }

                        iterator.remove();
                    }
                }
            }
            catch (Exception e)
            {
                MPLog.warn(LOG_TAG, "Error applying deferred custom dimensions", e);
            }

            if (_deferredCustomDimensions.isEmpty())
            {
                return true;
            }

            return false;
        }

        return true;
    }

    public void updatePageDimensions()
    {
        // Without a shared instance the current values are kept, so a new beacon keeps the field
        // defaults.
        if (MPulseInternal.sharedInstance() != null)
        {
            _viewGroup = MPulseInternal.sharedInstance().getViewGroup();
            _abTest = MPulseInternal.sharedInstance().getABTest();
            _customDimensions = MPulseInternal.sharedInstance().getDimensions();
            _deferredCustomDimensions = MPulseInternal.sharedInstance().getDeferredDimensions();
        }
    }

    /**
     * After this, serialize writes no A/B test, view group or custom dimensions, and validate
     * returns true.
     */
    public void clearPageDimensions()
    {
        _viewGroup         = "";
        _abTest            = "";
        _customDimensions  = null;
        _deferredCustomDimensions = null;
    }
}
