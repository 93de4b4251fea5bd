// Cloud Code of the indoor map's Parse server (stubs/parse/config.json).
// parse-server's PostgreSQL adapter drops "$inQuery" (and "$in") when the same key also holds
// "$ne": null, which MongoDB keeps; RegionPresenter.loadProjectGenres asks POI for
// genre != null AND genre in (non-icon, visible genres). A key matched by $inQuery is never null, so
// the redundant "$ne": null is taken out before the query runs.
Parse.Cloud.beforeFind('POI', (req) => {
  const json = req.query.toJSON();
  let changed = false;
  for (const condition of Object.values(json.where || {})) {
    if (condition && typeof condition === 'object' && condition.$ne === null && (condition.$inQuery || condition.$in)) {
      delete condition.$ne;
      changed = true;
    }
  }
  if (changed) {
    return Parse.Query.fromJSON(req.query.className, json);
  }
});
