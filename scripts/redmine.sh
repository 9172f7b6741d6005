#!/usr/bin/env bash
# Installs Debian's Redmine, enables its REST API, makes project 1 and gives the admin the API key
# of the app's redmine.properties, then starts it on that file's port (127.0.0.1). Crash reports
# (GemoroReportSender) go there. Run as root; stop it with: kill -INT "$(cat /tmp/redmine.pid)"
set -euo pipefail
cd "$(dirname "$0")/.."
settings=src/main/resources/com/quarelio/android/dbase/redmine/redmine.properties
key=$(sed -n 's/^apiKey=//p' "$settings")
port=$(sed -n 's/^url=.*:\([0-9]*\)$/\1/p' "$settings")
export LANG=C.UTF-8

if [ ! -x /usr/share/redmine/bin/rails ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends --no-upgrade redmine redmine-sqlite ruby-webrick curl
fi
if curl -sf "http://127.0.0.1:$port/" >/dev/null; then
    exit 0
fi
/usr/share/redmine/bin/rails runner "
Setting.rest_api_enabled = '1'
Project.new(name: 'App', identifier: 'app').tap { |p| p.id = 1 }.save! unless Project.exists?(1)
Token.where(user: User.find_by!(login: 'admin'), action: 'api').first_or_create!.update_column(:value, '$key')
"
rm -f /tmp/redmine.pid
nohup ruby -rwebrick /usr/share/redmine/bin/rails server -u webrick -b 127.0.0.1 -p "$port" -P /tmp/redmine.pid \
    >/tmp/redmine.log 2>&1 </dev/null &
for _ in $(seq 1 120); do
    if curl -sf "http://127.0.0.1:$port/" >/dev/null; then
        exit 0
    fi
    sleep 1
done
echo "Redmine did not start; see /tmp/redmine.log" >&2
exit 1
